/*
 * Renders the account details as a column of labeled rows: employee id, company, nickname and the
 * current server address. Each profile field falls back to a placeholder when the profile or the
 * field is null. The server row reads a State, so it updates when that state changes.
 */
package com.example.workbench.feature.me

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.workbench.data.Profile

internal class AccountInfoSectionLambda(
    private val profile: Profile?,
    private val server: State<String>
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier =
                Modifier.padding(
                    horizontal = 14.dp,
                    vertical = 8.dp
                )
        ) {
            // The id is turned into text with toString; a null profile or id shows a dash.
            com.example.workbench.ui.InfoRow(
                label = "工号",
                value = profile?.id?.toString() ?: "—"
            )
            // The "default" check applies to whichever value was picked, so a tenantName of
            // "default" also shows 未知. A null profile gives 未知 here rather than the dash used by
            // the other rows.
            com.example.workbench.ui.InfoRow(
                label = "公司",
                // 优先展示公司名；为空时回退到 dbTenantId，"default" 视为未知。
                value =
                    (profile?.tenantName?.takeIf { it.isNotBlank() }
                        ?: profile?.dbTenantId)?.takeIf { it != "default" }
                        ?: "未知"
            )
            com.example.workbench.ui.InfoRow(
                label = "花名",
                value = profile?.nickname ?: "—"
            )
            // 当前连接的服务地址。
            com.example.workbench.ui.InfoRow(
                label = "服务地址",
                value = server.value
            )
        }
    }
}
