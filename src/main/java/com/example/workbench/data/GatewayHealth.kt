/*
 * Carries a serializable gateway health snapshot with disk, Redis and component details.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding tolerate missing keys, yielding unreachable, UNKNOWN, null or empty
 * values.
 */
@Serializable
data class GatewayHealth(
    val reachable: Boolean = false,
    val status: String = "UNKNOWN",
    val diskFree: Long? = null,
    val diskTotal: Long? = null,
    val redisStatus: String? = null,
    val redisVersion: String? = null,
    val components: List<GatewayComponent> = emptyList()
)
