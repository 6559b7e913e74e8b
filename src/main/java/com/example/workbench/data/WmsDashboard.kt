package com.example.workbench.data

import kotlinx.serialization.Serializable

// WMS 数据模型
@Serializable
data class WmsDashboard(
    val totalWarehouses: Long = 0,
    val totalInventory: Long = 0,
    val totalSku: Long = 0,
    val inboundToday: Long = 0,
    val outboundToday: Long = 0,
    val lowStockCount: Long = 0
)
