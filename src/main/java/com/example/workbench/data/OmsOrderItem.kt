package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * 纯 POJO，无父文档引用、无 @DocumentId。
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
