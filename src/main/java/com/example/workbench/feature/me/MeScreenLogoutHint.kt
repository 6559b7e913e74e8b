/*
 * Shows a plain-text hint that logging out clears the local session.
 */
package com.example.workbench.feature.me

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun logoutHint() = Text("退出后需要重新输入账号密码，本地会话将被清除。")
