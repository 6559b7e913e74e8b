package com.example.workbench.feature.oms

import com.example.workbench.data.OmsDashboard
import com.example.workbench.data.OmsOrder
import com.example.workbench.data.OmsProduct

/** Aggregated OMS data: dashboard KPIs, orders, and products, each
 *  with its own error so one failure doesn't blank the whole tab. */
data class OmsData(
    val dashboard: OmsDashboard? = null,
    val dashboardError: String? = null,
    val orders: List<OmsOrder> = emptyList(),
    val ordersError: String? = null,
    val products: List<OmsProduct> = emptyList(),
    val productsError: String? = null,
)
