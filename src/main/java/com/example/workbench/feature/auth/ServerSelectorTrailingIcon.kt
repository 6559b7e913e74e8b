/*
 * Dropdown arrow that passes expanded to the Material3 default trailing icon, so its direction
 * follows the same state the menu writes.
 */
package com.example.workbench.feature.auth

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 下拉框展开/收起指示图标。 */
class ServerSelectorTrailingIcon(
    private val expanded: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded.value)
    }
}
