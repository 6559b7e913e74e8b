/*
 * Defines a serializable product record whose fields all have defaults, so decoding accepts input
 * missing any field.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * All-default parameters also let callers create an empty product with no arguments.
 */
@Serializable
data class OmsProduct(
    val id: Long = 0,
    val styleNo: String = "",
    val name: String = "",
    val category: String = "",
    val season: String = "",
    val color: String = "",
    val size: String = "",
    val sku: String = "",
    val price: Double = 0.0,
    val status: String = ""
)
