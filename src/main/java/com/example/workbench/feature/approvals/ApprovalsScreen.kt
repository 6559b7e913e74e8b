/*
 * Renders a read-only view of nickname change requests from ApprovalsViewModel, which supplies the
 * load state, the refreshing flag and the selected tab as observable state. ApprovalsScreen starts
 * a load, supports pull-to-refresh and shows a spinner, an error message or ApprovalsContent.
 * ApprovalsContent stacks a summary, the tab switcher and one list card whose rows come from
 * either the "mine" list or the queue. MyRequestRow and RequestRow are the two row layouts; the
 * current tab picks between them.
 */
package com.example.workbench.feature.approvals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.workbench.core.ui.UiState
import com.example.workbench.data.NicknameRequestRow
import com.example.workbench.ui.InfoRow
import com.example.workbench.ui.PageHeader
import com.example.workbench.ui.WbListRowDivider
import com.example.workbench.ui.WbSectionCard
import com.example.workbench.ui.WbTag
import com.example.workbench.ui.formatDate
import com.example.workbench.ui.formatDateTime
import com.example.workbench.ui.requestStatusLabel

/** 审批中心：申请进度仅查看，审核操作不出现。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ApprovalsScreen(model: ApprovalsViewModel = viewModel()) {
    // Each collectAsState recomposes the screen whenever the view model emits a new value, so
    // state, refreshing and tab stay in sync with it.
    val state by model.state.collectAsState()
    val refreshing by model.refreshing.collectAsState()
    val tab by model.tab.collectAsState()
    // The Unit key runs this effect only when the screen enters composition, not on every
    // recomposition, so the initial load fires once.
    LaunchedEffect(Unit) { model.load() }
    Column(Modifier.fillMaxSize()) {
        PageHeader("审批中心", "申请进度仅查看，审批操作请到管理台")
        // The refreshing flow drives the indicator; a pull calls load with force = true instead
        // of the plain first-load call.
        PullToRefreshBox(refreshing, onRefresh = { model.load(force = true) }, Modifier.fillMaxSize()) {
            when (val s = state) {
                is UiState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(Modifier.size(30.dp), strokeWidth = 3.dp) }
                is UiState.Error -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                    Text(s.message, style = MaterialTheme.typography.bodyMedium)
                    Button(onClick = { model.load(force = true) }, Modifier.padding(top = 12.dp)) { Text("重试") }
                }
                is UiState.Success -> ApprovalsContent(s.data, tab) { model.switchTab(it) }
            }
        }
    }
}

@Composable
private fun ApprovalsContent(data: ApprovalsData, tab: String, onSwitchTab: (String) -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { ApprovalsSummary(data) }
        item { ApprovalsTabs(data, tab, onSwitchTab) }
        // When reviewForbidden is true the list card is left out on every tab but "mine", so only
        // the summary, the tabs and the bottom spacer remain.
        if (!data.reviewForbidden || tab == "mine") item {
            // Only the exact string "mine" selects the user's own requests; any other tab value
            // falls through to the queue title and rows.
            WbSectionCard(if (tab == "mine") "我的申请" else "审批队列", if (tab == "mine") "昵称改名申请" else "新用户昵称申请审批") {
                val listRows: List<NicknameRequestRow> = if (tab == "mine") data.mine else data.pending.list
                // An empty list shows a placeholder instead of rows; otherwise a divider goes
                // before every row but the first, so three rows get two dividers.
                if (listRows.isEmpty()) Text("暂无记录", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                else listRows.forEachIndexed { i, row ->
                    if (i > 0) WbListRowDivider(Modifier.padding(horizontal = 14.dp))
                    if (tab == "mine") MyRequestRow(row) else RequestRow(row)
                }
            }
        }
        // This spacer adds 16dp beyond the list's 16dp content padding and 14dp item spacing,
        // leaving extra room at the bottom.
        item { Spacer(Modifier.height(16.dp)) }
    }
}

/** Pending count for the reviewer, the user's own pending requests, or why review is forbidden. */
@Composable
private fun ApprovalsSummary(data: ApprovalsData) {
    WbSectionCard("审批概况", if (data.reviewForbidden) "无审批权限：${data.reviewPermissionMissing ?: "—"}" else null) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
            if (!data.reviewForbidden) InfoRow("待审批", "${data.pendingCount}")
            InfoRow("我的待审申请", "${data.mine.size}")
        }
    }
}

/** Tab codes the view model understands: "mine", a request status, or "ALL" for no status filter. */
private val APPROVAL_TABS = listOf("PENDING" to "待审批", "APPROVED" to "已通过", "REJECTED" to "已驳回", "ALL" to "全部", "mine" to "我的申请")

@Composable
private fun ApprovalsTabs(data: ApprovalsData, tab: String, onSwitchTab: (String) -> Unit) {
    ScrollableTabRow(selectedTabIndex = APPROVAL_TABS.indexOfFirst { it.first == tab }.coerceAtLeast(0), edgePadding = 0.dp) {
        APPROVAL_TABS.forEach { (code, name) ->
            // The pending and mine tabs carry their counts.
            val count = when (code) { "PENDING" -> data.pendingCount; "mine" -> data.mine.size.toLong(); else -> null }
            Tab(selected = tab == code, onClick = { onSwitchTab(code) }, text = { Text(if (count != null && count > 0) "$name $count" else name) })
        }
    }
}

@Composable
private fun MyRequestRow(r: NicknameRequestRow) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text all width the tag does not need, keeping the status tag at
            // the right edge.
            Text("${r.oldNickname} → ${r.newNickname}", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            WbTag(requestStatusLabel(r.status))
        }
        Spacer(Modifier.height(4.dp))
        Text("提交于 ${formatDateTime(r.createdAt)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun RequestRow(r: NicknameRequestRow) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(r.account, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            WbTag(requestStatusLabel(r.status))
        }
        Spacer(Modifier.height(4.dp))
        Text("${r.oldNickname} → ${r.newNickname}", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(2.dp))
        // A null reviewedAt adds nothing; otherwise " · " and the review date follow the submit
        // time, as a date only rather than a date-time.
        Text("提交于 ${formatDateTime(r.createdAt)}${r.reviewedAt?.let { " · ${formatDate(it)}" } ?: ""}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A null or blank note is skipped; any non-blank note is shown in the error color as a
        // rejection reason, whatever the row's status is.
        r.reviewNote?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(4.dp))
            Text("驳回理由：$it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
    }
}
