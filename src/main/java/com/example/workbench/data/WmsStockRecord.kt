/*
 * Serializable stock entry that names its warehouse and product as text, with a type, a quantity
 * and a creation time held as a string.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class WmsStockRecord(
    val id: Long = 0,
    val warehouseName: String = "",
    val productName: String = "",
    val type: String = "",
    val quantity: Long = 0,
    val createdAt: String = ""
)
