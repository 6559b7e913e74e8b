/*
 * Builds the server dropdown's items: one row per address in servers, then a divider and an add
 * entry. A server row launches ServerSelectAction on scope and collapses the menu at once, without
 * waiting for the switch to finish. The add row collapses the menu and sets showAdd so the add
 * dialog can open. selected only decides which row gets the check mark.
 */
package com.example.workbench.feature.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.workbench.ui.theme.BrandTeal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 下拉菜单内容：服务列表 + Divider + "+ 添加服务器…"。 */
class ServerSelectorMenuContent(
    private val showAdd: MutableState<Boolean>,
    private val servers: State<List<String>>,
    private val scope: CoroutineScope,
    private val expanded: MutableState<Boolean>,
    private val selected: State<String>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(menuScope: ColumnScope) {
        // An empty list yields only the divider and the add row.
        servers.value.forEach { url ->
            DropdownMenuItem(
                text = { Text(url, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                onClick = {
                    scope.launch { ServerSelectAction(url)() }
                    expanded.value = false
                },
                leadingIcon = {
                    if (url == selected.value) {
                        // Every row equal to selected is checked, so duplicate addresses would
                        // each show the mark.
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = "当前使用",
                            tint = BrandTeal,
                        )
                    } else {
                        // A 24dp spacer keeps unchecked labels aligned with the checked row's
                        // icon.
                        Spacer(Modifier.size(24.dp))
                    }
                },
            )
        }
        HorizontalDivider()
        DropdownMenuItem(
            text = {
                Text(
                    "+ 添加服务器…",
                    color = BrandTeal,
                    fontWeight = FontWeight.Medium,
                )
            },
            onClick = remember(showAdd) {
                {
                    // remember keyed on showAdd keeps one lambda across recompositions. Closing
                    // the menu and setting showAdd together swap the dropdown for the dialog.
                    expanded.value = false
                    showAdd.value = true
                }
            },
            leadingIcon = { Spacer(Modifier.size(24.dp)) },
        )
    }
}
