package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * 运单信息
 */
@Serializable
data class TmsOrder(
    val id: Long = 0,
    val orderNo: String = "",
    val customerName: String = "",
    val origin: String = "",
    val destination: String = "",
    val status: String = "",
    val createdAt: String = "",
)
