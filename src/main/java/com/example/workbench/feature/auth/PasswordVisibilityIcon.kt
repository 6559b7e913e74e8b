/*
 * Trailing icon for the password field, chosen from passwordVisible.
 */
package com.example.workbench.feature.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 明文/掩码 trailing icon。 */
class PasswordVisibilityIcon(
    private val passwordVisible: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Read once so the image and its description agree: while the password is shown, the icon
        // offers to hide it, and otherwise it offers to show it.
        val show = passwordVisible.value
        Icon(
            imageVector = if (show) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (show) "隐藏密码" else "显示密码",
        )
    }
}
