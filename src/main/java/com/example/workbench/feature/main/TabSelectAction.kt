/*
 * A callable click handler that copies its tab's name into shared Compose selection state, so
 * every reader of that state sees the new choice.
 */
package com.example.workbench.feature.main

import androidx.compose.runtime.MutableState

// Click action for a tab: stores the tab's name as the current selection.
private class TabSelectAction(
    private val tab: Tab,
    private val selectedName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        updateSelectedName()
    }

    private fun updateSelectedName() {
        // Assigning value notifies Compose readers of the state.
        selectedName.value = tab.name
    }
}
