/*
 * Draws a full-width, 48dp outlined button with 12dp rounded corners. Clicking it sets the shared
 * confirmLogout flag to true; the dismiss and confirm actions set that same flag back to false.
 */
package com.example.workbench.feature.me

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LogoutButtonItem(
    private val confirmLogout: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // 点击后弹出退出确认框。
        val onClick = remember { OpenLogoutDialogAction(confirmLogout = confirmLogout) }
        // The remember call has no keys, so the action built on first composition is reused and
        // keeps the confirmLogout it captured then.
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
        }
    }
}
