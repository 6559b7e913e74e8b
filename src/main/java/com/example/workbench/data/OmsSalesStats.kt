package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * 销售总览统计。
 */
@Serializable
data class OmsSalesStats(
    val totalAmount: Double = 0.0,
    val todayAmount: Double = 0.0,
    val monthAmount: Double = 0.0,
    val totalQty: Long = 0,
    val todayQty: Long = 0,
    val todayOrderCount: Long = 0
)
