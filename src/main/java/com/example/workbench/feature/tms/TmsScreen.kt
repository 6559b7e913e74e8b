/*
 * TMS tab: dashboard counters, then the order, vehicle and driver lists, each in its own card. A
 * part that failed alone shows its error text in its card; a whole-screen error offers a retry.
 */
package com.example.workbench.feature.tms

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

/** 运输管理：看板 + 运单 / 车辆 / 司机。 */
@Composable
fun TmsScreen(model: TmsViewModel = viewModel()) {
    // collectAsState turns the model's state flow into Compose state, so each new value recomposes
    // the screen; refreshing drives the pull-to-refresh indicator inside WbStateBox.
    val state by model.state.collectAsState()
    val refreshing by model.refreshing.collectAsState()
    // Keyed on Unit, the effect calls load once when the screen enters composition, not on every
    // recomposition; it runs again only after the screen leaves and comes back.
    LaunchedEffect(Unit) { model.load() }
    Column(Modifier.fillMaxSize()) {
        PageHeader("运输管理", "运单、车辆与司机")
        // One lambda serves both the pull gesture and the retry button of the error state, so both
        // call load with force = true; TmsContent is composed only for Success, with its data.
        WbStateBox(state, refreshing, { model.load(force = true) }) { TmsContent(it) }
    }
}

/**
 * Lays the data out as one lazy list of cards. Each section has its own error field, so a part
 * that failed shows its error in its card while the other cards still render.
 */
@Composable
private fun TmsContent(data: TmsData) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            WbSectionCard("运输看板") {
                // The error and the counters are checked separately: when both are set the hint
                // shows above the counters, and when neither is set the card shows only its title.
                data.dashboardError?.let { WbHint(it, true) }
                data.dashboard?.let { d ->
                    Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                        InfoRow("运单总数", "${d.totalOrders}")
                        InfoRow("运输中", "${d.inTransit}")
                        InfoRow("已送达", "${d.delivered}")
                        InfoRow("车辆总数", "${d.totalVehicles}")
                        InfoRow("可用车辆", "${d.availableVehicles}")
                        InfoRow("司机总数", "${d.totalDrivers}")
                    }
                }
            }
        }
        item {
            // WbRows shows ordersError in place of the rows when it is non-null, a placeholder
            // when the list is empty, and by default a subtitle built from the row count, for
            // example 3 orders give "共 3 条".
            WbRows("运单", data.orders, data.ordersError) {
                // The newline puts the creation time on a second line under the customer and
                // route; an order with a blank status gets no tag, because WbLine drops blank
                // labels.
                WbLine(it.orderNo, "${it.customerName} · ${it.origin} → ${it.destination}\n${formatTime(it.createdAt)}", Label(it.status, BrandSky))
            }
        }
        // Each vehicle row has the plate as its title and type and load capacity below, with the
        // status as a tag.
        item { WbRows("车辆", data.vehicles, data.vehiclesError) { WbLine(it.plateNo, "${it.type} · 载重 ${it.capacity}", Label(it.status, BrandSky)) } }
        item { WbRows("司机", data.drivers, data.driversError) { WbLine(it.name, it.phone, Label(it.status, BrandSky)) } }
        // List item that adds 8 dp of vertical space.
        item { Spacer(Modifier.height(8.dp)) }
    }
}
