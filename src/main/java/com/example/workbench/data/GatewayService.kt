/*
 * Serializable snapshot of one service; every field has a default, so decoding tolerates missing
 * keys.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class GatewayService(
    val name: String = "",
    val instances: Int = 0,
    val registered: Boolean = false,
    val endpoints: List<String> = emptyList(),
)
