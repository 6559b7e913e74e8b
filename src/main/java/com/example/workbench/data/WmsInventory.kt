/*
 * Serializable record of one product's SKU and quantity within a named warehouse.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent fields.
 */
@Serializable
data class WmsInventory(
    val id: Long = 0,
    val warehouseName: String = "",
    val productName: String = "",
    val sku: String = "",
    val quantity: Long = 0
)
