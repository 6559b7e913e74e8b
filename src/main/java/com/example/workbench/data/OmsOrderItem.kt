package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * 订单中的一行商品明细。
 */
@Serializable
data class OmsOrderItem(
    val styleNo: String = "",
    val productName: String = "",
    val color: String = "",
    val size: String = "",
    val quantity: Long = 0L,
    val price: Double = 0.0
)
