/*
 * Renders the logout title in bold text, visible only within this file.
 */
package com.example.workbench.feature.me

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun logoutTitle() = Text("退出登录", fontWeight = FontWeight.Bold)
