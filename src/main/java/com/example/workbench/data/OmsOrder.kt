/*
 * Holds one order record, with its optional line items, as a kotlinx.serialization data class.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a field still decodes, and items stays null
 * rather than an empty list.
 */
@Serializable
data class OmsOrder(
    val id: Long = 0,
    val orderNo: String = "",
    val channel: String = "",
    val customerName: String = "",
    val phone: String = "",
    val address: String = "",
    val status: String = "",
    val totalQty: Long = 0,
    val totalAmount: Double = 0.0,
    val remark: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
    val items: List<OmsOrderItem>? = null,
)
