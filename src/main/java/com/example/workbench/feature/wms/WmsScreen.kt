/*
 * WMS tab: dashboard counters, then the warehouse, inventory and stock-record lists, each in its
 * own card. A part that failed alone shows its error text in its card; a whole-screen error offers
 * a retry.
 */
package com.example.workbench.feature.wms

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
import com.example.workbench.ui.InfoRow
import com.example.workbench.ui.Label
import com.example.workbench.ui.PageHeader
import com.example.workbench.ui.WbListRowDivider
import com.example.workbench.ui.WbSectionCard
import com.example.workbench.ui.WbTag
import com.example.workbench.ui.formatTime
import com.example.workbench.ui.theme.BrandSky

/** 仓储管理：看板 + 仓库 / 库存 / 出入库记录。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WmsScreen(model: WmsViewModel = viewModel()) {
    val state by model.state.collectAsState()
    val refreshing by model.refreshing.collectAsState()
    LaunchedEffect(Unit) { model.load() }
    Column(Modifier.fillMaxSize()) {
        PageHeader("仓储管理", "仓库、库存与出入库")
        PullToRefreshBox(refreshing, onRefresh = { model.load(force = true) }, Modifier.fillMaxSize()) {
            when (val s = state) {
                is UiState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(Modifier.size(30.dp), strokeWidth = 3.dp) }
                is UiState.Error -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                    Text(s.message, style = MaterialTheme.typography.bodyMedium)
                    Button(onClick = { model.load(force = true) }, Modifier.padding(top = 12.dp)) { Text("重试") }
                }
                is UiState.Success -> WmsContent(s.data)
            }
        }
    }
}

@Composable
private fun WmsContent(data: WmsData) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            WbSectionCard("仓储看板") {
                data.dashboardError?.let { Hint(it, true) }
                data.dashboard?.let { d ->
                    Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                        InfoRow("仓库数", "${d.totalWarehouses}")
                        InfoRow("库存总量", "${d.totalInventory}")
                        InfoRow("SKU 数", "${d.totalSku}")
                        InfoRow("今日入库", "${d.inboundToday}")
                        InfoRow("今日出库", "${d.outboundToday}")
                        InfoRow("低库存", "${d.lowStockCount}")
                    }
                }
            }
        }
        item { Rows("仓库", data.warehouses, data.warehousesError) { Line(it.name, "${it.location} · 容量 ${it.capacity}", it.status) } }
        item { Rows("库存", data.inventory, data.inventoryError) { Line(it.productName, "${it.warehouseName} · ${it.sku} · 数量 ${it.quantity}", "") } }
        item {
            Rows("出入库记录", data.records, data.recordsError) {
                Line(it.productName, "${it.warehouseName} · 数量 ${it.quantity}\n${formatTime(it.createdAt)}", it.type)
            }
        }
        // List item that adds 8 dp of vertical space.
        item { Spacer(Modifier.height(8.dp)) }
    }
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
private fun Line(title: String, sub: String, status: String) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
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
