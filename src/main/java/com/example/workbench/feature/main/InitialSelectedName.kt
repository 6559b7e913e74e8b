/*
 * Supplies a new Compose selection state that starts at "OVERVIEW".
 */
package com.example.workbench.feature.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial selection state, starting on the overview tab.
private object InitialSelectedName : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        // Each call returns a separate holder, so callers must keep the one they share.
        return mutableStateOf("OVERVIEW")
    }
}
