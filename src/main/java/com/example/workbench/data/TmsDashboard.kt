package com.example.workbench.data

import kotlinx.serialization.Serializable

// TMS 数据模型
@Serializable
data class TmsDashboard(
    val totalOrders: Long = 0,
    val inTransit: Long = 0,
    val delivered: Long = 0,
    val totalVehicles: Long = 0,
    val availableVehicles: Long = 0,
    val totalDrivers: Long = 0
)
