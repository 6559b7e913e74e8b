/*
 * WMS tab: dashboard counters, then the warehouse, inventory and stock-record lists, each in its
 * own card. A part that failed alone shows its error text in its card; a whole-screen error offers
 * a retry.
 */
package com.example.workbench.feature.wms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.workbench.ui.InfoRow
import com.example.workbench.ui.Label
import com.example.workbench.ui.PageHeader
import com.example.workbench.ui.WbHint
import com.example.workbench.ui.WbLine
import com.example.workbench.ui.WbRows
import com.example.workbench.ui.WbSectionCard
import com.example.workbench.ui.WbStateBox
import com.example.workbench.ui.formatTime
import com.example.workbench.ui.theme.BrandSky

/** 仓储管理：看板 + 仓库 / 库存 / 出入库记录。 */
@Composable
fun WmsScreen(model: WmsViewModel = viewModel()) {
    // Both flows are collected as Compose state; state picks loading, error or content, and
    // refreshing drives the pull indicator.
    val state by model.state.collectAsState()
    val refreshing by model.refreshing.collectAsState()
    // With Unit as the key, load runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) { model.load() }
    Column(Modifier.fillMaxSize()) {
        PageHeader("仓储管理", "仓库、库存与出入库")
        // The pull gesture and the error state's retry button share this lambda, so both call load
        // with force = true; WmsContent is composed only from a Success state.
        WbStateBox(state, refreshing, { model.load(force = true) }) { WmsContent(it) }
    }
}

/**
 * Same layout as the TMS content: a counters card, then one card per list. Each card gets its own
 * error field, so one failed part does not hide the rest.
 */
@Composable
private fun WmsContent(data: WmsData) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            WbSectionCard("仓储看板") {
                // A dashboard error and dashboard counters are independent: both may show, one
                // above the other, or neither, leaving just the card title.
                data.dashboardError?.let { WbHint(it, true) }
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
        // A non-null warehousesError replaces the rows in the card; an empty list shows the
        // placeholder instead. The subtitle counts rows, for example 2 warehouses give "共 2 条".
        item { WbRows("仓库", data.warehouses, data.warehousesError) { WbLine(it.name, "${it.location} · 容量 ${it.capacity}", Label(it.status, BrandSky)) } }
        // Inventory lines pass no tag, so their title row holds only the product name.
        item { WbRows("库存", data.inventory, data.inventoryError) { WbLine(it.productName, "${it.warehouseName} · ${it.sku} · 数量 ${it.quantity}") } }
        item {
            WbRows("出入库记录", data.records, data.recordsError) {
                // The record type is shown as the tag, and the newline moves the formatted
                // creation time onto its own line under warehouse and quantity.
                WbLine(it.productName, "${it.warehouseName} · 数量 ${it.quantity}\n${formatTime(it.createdAt)}", Label(it.type, BrandSky))
            }
        }
        // List item that adds 8 dp of vertical space.
        item { Spacer(Modifier.height(8.dp)) }
    }
}
