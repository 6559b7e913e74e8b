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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.workbench.core.AppGraph
import com.example.workbench.core.store.TabConfig
import com.example.workbench.data.Profile
import com.example.workbench.feature.auth.AuthState
import com.example.workbench.feature.auth.AuthViewModel
import com.example.workbench.ui.InfoRow
import com.example.workbench.ui.Label
import com.example.workbench.ui.PageHeader
import com.example.workbench.ui.WbListRowDivider
import com.example.workbench.ui.WbSectionCard
import com.example.workbench.ui.WbTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

            // The only section that receives the selected server as well as the profile.
            item { AccountInfoSection(profile, server) }

            item { ModuleSwitchCard() }

            // Logout row; opens the confirmation dialog.
            item {
                LogoutButton(onClick = { confirmLogout = true })
            }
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

/** Account card: employee id, company, nickname and the current server address. */
@Composable
private fun AccountInfoSection(profile: Profile?, server: String) {
    WbSectionCard(title = "账号信息") {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
        ) {
            // The id is turned into text with toString; a null profile or id shows a dash.
            InfoRow(label = "工号", value = profile?.id?.toString() ?: "—")
            // The "default" check applies to whichever value was picked, so a tenantName of
            // "default" also shows 未知. A null profile gives 未知 here rather than the dash.
            InfoRow(
                label = "公司",
                // 优先展示公司名；为空时回退到 dbTenantId，"default" 视为未知。
                value =
                    (profile?.tenantName?.takeIf { it.isNotBlank() }
                        ?: profile?.dbTenantId)?.takeIf { it != "default" }
                        ?: "未知"
            )
            InfoRow(label = "花名", value = profile?.nickname ?: "—")
            // 当前连接的服务地址。
            InfoRow(label = "服务地址", value = server)
        }
    }
}

/** Module switches (TMS/WMS/OMS); each one shows or hides its bottom tab through AppGraph.tabs. */
@Composable
private fun ModuleSwitchCard() {
    val flags by AppGraph.tabs.enabled.collectAsState()
    val scope = rememberCoroutineScope()
    WbSectionCard(title = "业务板块", subtitle = "开启后底部显示对应页签") {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
            localConfigTag()
            TabConfig.Module.entries.forEachIndexed { i, m ->
                if (i > 0) WbListRowDivider()
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(m.label, style = MaterialTheme.typography.titleSmall)
                        Text(m.hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    val checked = when (m) {
                        TabConfig.Module.TMS -> flags.tms
                        TabConfig.Module.WMS -> flags.wms
                        TabConfig.Module.OMS -> flags.oms
                    }
                    Switch(checked = checked, onCheckedChange = tabToggle(scope, m))
                }
            }
        }
    }
}

@Composable
private fun localConfigTag() = WbTag(Label("本机配置", MaterialTheme.colorScheme.primary))

/**
 * Makes a callback that stores a tab module's visibility through AppGraph.tabs.
 * Each call launches its own coroutine in the given scope and returns immediately.
 */
private fun tabToggle(scope: CoroutineScope, module: TabConfig.Module): (Boolean) -> Unit = { visible ->
    scope.launch { AppGraph.tabs.set(module, visible) }
}

/** Full-width 48dp outlined logout button with 12dp corners, above the hint. */
@Composable
private fun LogoutButton(onClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // 点击后弹出退出确认框。
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
            logoutTitle()
        }
        logoutHint()
    }
}

@Composable
private fun logoutTitle() = Text("退出登录", fontWeight = FontWeight.Bold)

@Composable
private fun logoutHint() = Text("退出后需要重新输入账号密码，本地会话将被清除。")
