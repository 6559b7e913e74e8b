package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * 订单状态分布统计项。
 */
@Serializable
data class OmsStatusCount(
    val status: String = "",
    val count: Long = 0
)
