/*
 * Overview tab: approval reminders on top, then the sections the view model allows (运营数据 /
 * 业务数据) as chips, and the selected section's data below. A section that failed on its own shows
 * its error text in place; a whole-screen error offers a retry.
 */
package com.example.workbench.feature.overview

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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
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
import com.example.workbench.data.AdminDashboard
import com.example.workbench.data.CrmWorkbench
import com.example.workbench.ui.InfoRow
import com.example.workbench.ui.Label
import com.example.workbench.ui.PageHeader
import com.example.workbench.ui.WbListRowDivider
import com.example.workbench.ui.WbSectionCard
import com.example.workbench.ui.WbTag
import com.example.workbench.ui.dueLabel
import com.example.workbench.ui.formatDate
import com.example.workbench.ui.formatMoney
import com.example.workbench.ui.formatTime
import com.example.workbench.ui.greeting
import com.example.workbench.ui.levelLabel
import com.example.workbench.ui.requestStatusLabel
import com.example.workbench.ui.stageLabel
import com.example.workbench.ui.statusLabel
import com.example.workbench.ui.todayText
import com.example.workbench.ui.typeLabel

/** Vertical gap item used in the Overview list. */
internal val overviewScreenSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}

/** 概览：审批提醒 + 按权限显示的运营 / 业务数据。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OverviewScreen(model: OverviewViewModel = viewModel()) {
    val state by model.state.collectAsState()
    val refreshing by model.refreshing.collectAsState()
    val selected by model.selected.collectAsState()
    LaunchedEffect(Unit) { model.load() }
    Column(Modifier.fillMaxSize()) {
        PageHeader(greeting(), todayText())
        PullToRefreshBox(refreshing, onRefresh = { model.load(force = true) }, Modifier.fillMaxSize()) {
            when (val s = state) {
                is UiState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(Modifier.size(30.dp), strokeWidth = 3.dp) }
                is UiState.Error -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                    Text(s.message, style = MaterialTheme.typography.bodyMedium)
                    Button(onClick = { model.load(force = true) }, Modifier.padding(top = 12.dp)) { Text("重试") }
                }
                is UiState.Success -> OverviewContent(s.data, selected, model::select)
            }
        }
    }
}

@Composable
private fun OverviewContent(data: OverviewData, selected: OverviewSection?, onSelect: (OverviewSection) -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            WbSectionCard("审批提醒") {
                Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                    InfoRow("待审批申请", "${data.pendingApprovals} 条")
                    data.myRequestStatus?.let {
                        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("我的昵称申请", Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                            WbTag(requestStatusLabel(it))
                        }
                    }
                }
            }
        }
        if (data.tabs.isEmpty()) item { Hint("当前账号没有可查看的数据") }
        else item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                data.tabs.forEach { t -> FilterChip(t == selected, { onSelect(t) }, { Text(t.label) }) }
            }
        }
        // A section that failed alone has null data, so only its error text shows.
        if (selected == OverviewSection.OPS) { data.opsError?.let { item { Hint(it, true) } }; data.ops?.let { opsItems(it) } }
        if (selected == OverviewSection.CRM) { data.crmError?.let { item { Hint(it, true) } }; data.crm?.let { crmItems(it) } }
        item(content = overviewScreenSpacer)
    }
}

private fun LazyListScope.opsItems(d: AdminDashboard) {
    item {
        WbSectionCard("用户总览") {
            Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                InfoRow("用户总数", "${d.totals.totalUsers}")
                InfoRow("活跃用户", "${d.totals.activeUsers}")
                InfoRow("禁用用户", "${d.totals.disabledUsers}")
                InfoRow("今日注册", "${d.totals.todayRegistrations}")
                InfoRow("本周注册", "${d.totals.weekRegistrations}")
                InfoRow("月活跃", "${d.totals.monthActiveUsers}")
            }
        }
    }
    item { Rows("角色分布", d.roleDistribution) { Line(it.roleCode, "${it.count} 人") } }
    item { Rows("注册趋势", d.trend) { Line(formatDate(it.date), "${it.registrations}") } }
}

private fun LazyListScope.crmItems(c: CrmWorkbench) {
    item {
        WbSectionCard("业务总览") {
            Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                InfoRow("客户", "${c.stats.customers}")
                InfoRow("商机", "${c.stats.opportunities}")
                InfoRow("待办", "${c.stats.todos}")
                InfoRow("管道金额", formatMoney(c.stats.pipelineAmount))
            }
        }
    }
    item { Rows("待办", c.todos) { Line(it.title, it.customerName, dueLabel(it.due)) } }
    item { Rows("商机", c.opportunities) { Line(it.name, "${it.customerName} · ${formatMoney(it.amount)}", stageLabel(it.stage)) } }
    item { Rows("最新客户", c.customers) { Line(it.name, formatDate(it.createdAt), levelLabel(it.level), statusLabel(it.status)) } }
    item { Rows("最近跟进", c.followUps) { Line(it.customerName, "${it.content}\n${formatTime(it.createdAt)}", typeLabel(it.type)) } }
}

/** 卡片内的列表；空时显示占位。 */
@Composable
private fun <T> Rows(title: String, rows: List<T>, row: @Composable (T) -> Unit) {
    WbSectionCard(title) {
        if (rows.isEmpty()) Hint("暂无记录")
        else rows.forEachIndexed { i, r ->
            if (i > 0) WbListRowDivider(Modifier.padding(horizontal = 14.dp))
            row(r)
        }
    }
}

@Composable
private fun Line(title: String, sub: String, vararg tags: Label) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            tags.forEach { WbTag(it) }
        }
        Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun Hint(text: String, error: Boolean = false) {
    Text(
        text, Modifier.padding(horizontal = 14.dp, vertical = 10.dp), style = MaterialTheme.typography.bodySmall,
        color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
