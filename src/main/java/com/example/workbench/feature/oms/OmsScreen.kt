/*
 * OMS tab: order and sales counters, then the list the selected tab picks (orders, products or top
 * styles). Tapping an order opens its detail in a dialog driven by the view model's detail flow. A
 * part that failed alone shows its error text; a whole-screen error offers a retry.
 */
package com.example.workbench.feature.oms

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.example.workbench.data.OmsOrder
import com.example.workbench.ui.InfoRow
import com.example.workbench.ui.Label
import com.example.workbench.ui.PageHeader
import com.example.workbench.ui.WbListRowDivider
import com.example.workbench.ui.WbSectionCard
import com.example.workbench.ui.WbTag
import com.example.workbench.ui.formatAmount
import com.example.workbench.ui.formatDateTime
import com.example.workbench.ui.formatMoney
import com.example.workbench.ui.formatTime
import com.example.workbench.ui.theme.BrandSky

/** 订单管理：看板 + 订单 / 商品 / 热销款，点订单看详情。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OmsScreen(model: OmsViewModel = viewModel()) {
    val state by model.state.collectAsState()
    val refreshing by model.refreshing.collectAsState()
    val tab by model.tab.collectAsState()
    val detail by model.detail.collectAsState()
    LaunchedEffect(Unit) { model.load() }
    Column(Modifier.fillMaxSize()) {
        PageHeader("订单管理", "订单、商品与热销款")
        PullToRefreshBox(refreshing, onRefresh = { model.load(force = true) }, Modifier.fillMaxSize()) {
            when (val s = state) {
                is UiState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(Modifier.size(30.dp), strokeWidth = 3.dp) }
                is UiState.Error -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                    Text(s.message, style = MaterialTheme.typography.bodyMedium)
                    Button(onClick = { model.load(force = true) }, Modifier.padding(top = 12.dp)) { Text("重试") }
                }
                is UiState.Success -> OmsContent(s.data, tab, model::switchTab, model::openDetail)
            }
        }
    }
    detail?.let { OrderDetailDialog(it, model::closeDetail) }
}

@Composable
private fun OmsContent(data: OmsData, tab: String, onTab: (String) -> Unit, onOrder: (Long) -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            WbSectionCard("订单看板") {
                data.dashboardError?.let { Hint(it, true) }
                data.dashboard?.let { d ->
                    Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                        InfoRow("订单总数 / 今日", "${d.orders.total} / ${d.sales.todayOrderCount}")
                        InfoRow("待付款 / 待发货 / 已发货", "${d.orders.unpaid} / ${d.orders.toShip} / ${d.orders.shipped}")
                        InfoRow("已完成 / 售后 / 已取消", "${d.orders.done} / ${d.orders.afterSale} / ${d.orders.cancelled}")
                        InfoRow("销售额 累计 / 本月 / 今日", "${formatMoney(d.sales.totalAmount)} / ${formatMoney(d.sales.monthAmount)} / ${formatMoney(d.sales.todayAmount)}")
                        InfoRow("件数 累计 / 今日", "${d.sales.totalQty} / ${d.sales.todayQty}")
                    }
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(OmsViewModel.TAB_ORDERS to "订单", OmsViewModel.TAB_PRODUCTS to "商品", OmsViewModel.TAB_TOP to "热销款").forEach { (t, label) ->
                    FilterChip(t == tab, { onTab(t) }, { Text(label) })
                }
            }
        }
        item {
            when (tab) {
                OmsViewModel.TAB_PRODUCTS -> Rows("商品", data.products, data.productsError) {
                    Line(it.name, "${it.styleNo} · ${it.color} · ${it.size} · ${formatAmount(it.price)}", it.status)
                }
                OmsViewModel.TAB_TOP -> Rows("热销款", data.dashboard?.topStyles.orEmpty(), data.dashboardError) {
                    Line(it.name, "${it.styleNo} · ${it.qty} 件 · ${formatMoney(it.amount)}", "")
                }
                else -> Rows("订单", data.orders, data.ordersError) {
                    Line(it.orderNo, "${it.customerName} · ${it.channel} · ${formatMoney(it.totalAmount)}\n${formatTime(it.createdAt)}", it.status) { onOrder(it.id) }
                }
            }
        }
        item { Spacer(Modifier.height(8.dp)) }
    }
}

@Composable
private fun OrderDetailDialog(detail: UiState<OmsOrder>, onClose: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onClose) { Text("关闭") } },
        title = { Text("订单详情") },
        text = {
            when (detail) {
                is UiState.Loading -> CircularProgressIndicator(Modifier.size(30.dp), strokeWidth = 3.dp)
                is UiState.Error -> Text(detail.message, color = MaterialTheme.colorScheme.error)
                is UiState.Success -> Column(Modifier.verticalScroll(rememberScrollState())) {
                    val o = detail.data
                    InfoRow("订单号", o.orderNo)
                    InfoRow("状态", o.status)
                    InfoRow("渠道", o.channel)
                    InfoRow("客户", o.customerName)
                    InfoRow("电话", o.phone)
                    InfoRow("地址", o.address)
                    InfoRow("件数", "${o.totalQty}")
                    InfoRow("金额", formatAmount(o.totalAmount))
                    if (o.remark.isNotBlank()) InfoRow("备注", o.remark)
                    InfoRow("下单时间", formatDateTime(o.createdAt))
                    InfoRow("更新时间", formatDateTime(o.updatedAt))
                    o.items.orEmpty().forEach {
                        WbListRowDivider()
                        InfoRow("${it.productName} ${it.color} ${it.size}", "${formatAmount(it.price)} × ${it.quantity}")
                    }
                }
            }
        },
    )
}

/** 卡片内的列表；出错显示错误文案，空时显示占位。 */
@Composable
private fun <T> Rows(title: String, rows: List<T>, error: String?, row: @Composable (T) -> Unit) {
    WbSectionCard(title, "共 ${rows.size} 条") {
        when {
            error != null -> Hint(error, true)
            rows.isEmpty() -> Hint("暂无记录")
            else -> rows.forEachIndexed { i, r ->
                if (i > 0) WbListRowDivider(Modifier.padding(horizontal = 14.dp))
                row(r)
            }
        }
    }
}

@Composable
private fun Line(title: String, sub: String, status: String, onClick: (() -> Unit)? = null) {
    val m = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Column(m.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            if (status.isNotBlank()) WbTag(Label(status, BrandSky))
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
