/*
 * Serializable warehouse description; every property has a default, so any field absent from the
 * input decodes to an empty string or zero.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class WmsWarehouse(
    val id: Long = 0,
    val name: String = "",
    val location: String = "",
    val capacity: Long = 0,
    val status: String = ""
)
