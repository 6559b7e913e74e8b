/*
 * Overview tab: approval reminders on top, then the sections the view model allows (运营数据 /
 * 业务数据) as chips, and the selected section's data below. A section that failed on its own shows
 * its error text in place; a whole-screen error offers a retry.
 */
package com.example.workbench.feature.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.workbench.data.AdminDashboard
import com.example.workbench.data.CrmWorkbench
import com.example.workbench.ui.InfoRow
import com.example.workbench.ui.PageHeader
import com.example.workbench.ui.WbHint
import com.example.workbench.ui.WbLine
import com.example.workbench.ui.WbRows
import com.example.workbench.ui.WbSectionCard
import com.example.workbench.ui.WbStateBox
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
@Composable
fun OverviewScreen(model: OverviewViewModel = viewModel()) {
    val state by model.state.collectAsState()
    val refreshing by model.refreshing.collectAsState()
    val selected by model.selected.collectAsState()
    LaunchedEffect(Unit) { model.load() }
    Column(Modifier.fillMaxSize()) {
        PageHeader(greeting(), todayText())
        WbStateBox(state, refreshing, { model.load(force = true) }) { OverviewContent(it, selected, model::select) }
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
        if (data.tabs.isEmpty()) item { WbHint("当前账号没有可查看的数据") }
        else item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                data.tabs.forEach { t -> FilterChip(t == selected, { onSelect(t) }, { Text(t.label) }) }
            }
        }
        // A section that failed alone has null data, so only its error text shows.
        if (selected == OverviewSection.OPS) { data.opsError?.let { item { WbHint(it, true) } }; data.ops?.let { opsItems(it) } }
        if (selected == OverviewSection.CRM) { data.crmError?.let { item { WbHint(it, true) } }; data.crm?.let { crmItems(it) } }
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
    item { WbRows("角色分布", d.roleDistribution, subtitle = null) { WbLine(it.roleCode, "${it.count} 人") } }
    item { WbRows("注册趋势", d.trend, subtitle = null) { WbLine(formatDate(it.date), "${it.registrations}") } }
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
    item { WbRows("待办", c.todos, subtitle = null) { WbLine(it.title, it.customerName, dueLabel(it.due)) } }
    item { WbRows("商机", c.opportunities, subtitle = null) { WbLine(it.name, "${it.customerName} · ${formatMoney(it.amount)}", stageLabel(it.stage)) } }
    item { WbRows("最新客户", c.customers, subtitle = null) { WbLine(it.name, formatDate(it.createdAt), levelLabel(it.level), statusLabel(it.status)) } }
    item { WbRows("最近跟进", c.followUps, subtitle = null) { WbLine(it.customerName, "${it.content}\n${formatTime(it.createdAt)}", typeLabel(it.type)) } }
}
