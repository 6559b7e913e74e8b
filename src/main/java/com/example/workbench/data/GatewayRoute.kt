/*
 * Describes one gateway route as a serializable record; every field has a default, so decoded
 * input may leave any key out.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * Missing optional settings decode as null, while counts and flags fall back to zero or false.
 */
@Serializable
data class GatewayRoute(
    val id: String = "",
    val uri: String = "",
    val order: Int = 0,
    val path: String? = null,
    val predicates: List<String> = emptyList(),
    val target: String? = null,
    val lb: Boolean = false,
    val registered: Boolean = false,
    val instances: Int = 0,
    val replenishRate: Int? = null,
    val burstCapacity: Int? = null,
    val keyResolver: String? = null,
)
