/*
 * OMS tab: order and sales counters, then the list the selected tab picks (orders, products or top
 * styles). Tapping an order opens its detail in a dialog driven by the view model's detail flow. A
 * part that failed alone shows its error text; a whole-screen error offers a retry.
 */
package com.example.workbench.feature.oms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.workbench.core.ui.UiState
import com.example.workbench.data.OmsOrder
import com.example.workbench.ui.InfoRow
import com.example.workbench.ui.Label
import com.example.workbench.ui.PageHeader
import com.example.workbench.ui.WbHint
import com.example.workbench.ui.WbLine
import com.example.workbench.ui.WbListRowDivider
import com.example.workbench.ui.WbRows
import com.example.workbench.ui.WbSectionCard
import com.example.workbench.ui.WbStateBox
import com.example.workbench.ui.formatAmount
import com.example.workbench.ui.formatDateTime
import com.example.workbench.ui.formatMoney
import com.example.workbench.ui.formatTime
import com.example.workbench.ui.theme.BrandSky

/** 订单管理：看板 + 订单 / 商品 / 热销款，点订单看详情。 */
@Composable
fun OmsScreen(model: OmsViewModel = viewModel()) {
    val state by model.state.collectAsState()
    val refreshing by model.refreshing.collectAsState()
    val tab by model.tab.collectAsState()
    val detail by model.detail.collectAsState()
    LaunchedEffect(Unit) { model.load() }
    Column(Modifier.fillMaxSize()) {
        PageHeader("订单管理", "订单、商品与热销款")
        WbStateBox(state, refreshing, { model.load(force = true) }) { OmsContent(it, tab, model::switchTab, model::openDetail) }
    }
    detail?.let { OrderDetailDialog(it, model::closeDetail) }
}

@Composable
private fun OmsContent(data: OmsData, tab: String, onTab: (String) -> Unit, onOrder: (Long) -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            WbSectionCard("订单看板") {
                data.dashboardError?.let { WbHint(it, true) }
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
                OmsViewModel.TAB_PRODUCTS -> WbRows("商品", data.products, data.productsError) {
                    WbLine(it.name, "${it.styleNo} · ${it.color} · ${it.size} · ${formatAmount(it.price)}", Label(it.status, BrandSky))
                }
                OmsViewModel.TAB_TOP -> WbRows("热销款", data.dashboard?.topStyles.orEmpty(), data.dashboardError) {
                    WbLine(it.name, "${it.styleNo} · ${it.qty} 件 · ${formatMoney(it.amount)}")
                }
                else -> WbRows("订单", data.orders, data.ordersError) {
                    WbLine(it.orderNo, "${it.customerName} · ${it.channel} · ${formatMoney(it.totalAmount)}\n${formatTime(it.createdAt)}", Label(it.status, BrandSky)) { onOrder(it.id) }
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
