/*
 * Text-change handler that stores each edit in input and resets error to null, so a stale message
 * clears once typing resumes.
 */
package com.example.workbench.feature.auth

import androidx.compose.runtime.MutableState

/** OutlinedTextField onValueChange：input 更新同时清错误文案。 */
class AddServerDialogInputChanged(
    private val input: MutableState<String>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        input.value = it
        error.value = null
    }
}
