/*
 * Shows the signed-in user's page, reading the shared profile from AuthState and the selected
 * server from AppGraph, and recomposing when either changes. Profile and server data are passed
 * down into a lazy list of section components. A local flag links the logout row to a confirmation
 * dialog, and only the dialog's confirm button calls the view model's logout.
 */
package com.example.workbench.feature.me

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.workbench.core.AppGraph
import com.example.workbench.feature.auth.AuthState
import com.example.workbench.feature.auth.AuthViewModel
import com.example.workbench.ui.PageHeader

/** "我的" tab: a page header with the profile's name and account above a scrolling
 *  list of sections, plus a logout confirmation dialog. */
@Composable
fun MeScreen(model: AuthViewModel = viewModel()) {
    // Collecting both flows as state makes every new profile or server selection redraw the header
    // and sections.
    val profile by AuthState.profile.collectAsState()
    val server by AppGraph.servers.selected.collectAsState()
    // Kept with remember, so the dialog flag survives recomposition but is not saved across
    // configuration changes.
    var confirmLogout by remember { mutableStateOf(false) }

    val destructive = Color(0xFFD92D20)

    // A null profile, a null nickname or a blank one such as "  " all fail the check and fall back
    // to the "我的" title.
    val profileName = profile?.nickname?.takeIf { it.isNotBlank() } ?: "我的"
    // A blank account becomes null, so the header gets null rather than an empty subtitle.
    val profileAccount = profile?.account?.takeIf { it.isNotBlank() }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {

        PageHeader(title = profileName, subtitle = profileAccount)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {

            item {
                com.example.workbench.components.ProfileHeaderSection(profile)
            }

            // The only section that receives the selected server as well as the profile.
            item { com.example.workbench.components.MeStatsSection(profile, server) }

            item { com.example.workbench.components.KvGroupCard("营业信息") }

            item { com.example.workbench.components.KvGroupCard("关于 APP") }

            // Logout row; opens the confirmation dialog.
            item {
                com.example.workbench.components.LogoutButton(onClick = { confirmLogout = true })
            }

            item { com.example.workbench.components.VersionFooter() }
        }
    }

    if (confirmLogout) {
        // Confirm clears the flag first and then calls model.logout(), while tapping outside or
        // cancel only clears the flag.
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？需要重新输入密码登录。") },
            confirmButton = {
                Button(
                    colors = ButtonDefaults.buttonColors(containerColor = destructive),
                    onClick = {
                        confirmLogout = false
                        model.logout()
                    },
                ) { Text("退出") }
            },
            dismissButton = {
                OutlinedButton(onClick = { confirmLogout = false }) { Text("取消") }
            },
            shape = RoundedCornerShape(18.dp),
        )
    }
}
