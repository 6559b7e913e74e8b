/*
 * Bundles gateway health, routes, services and a whitelist into one serializable snapshot; missing
 * keys decode to their defaults, generatedAt to zero.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class GatewayWorkbench(
    val gateway: GatewayHealth = GatewayHealth(),
    val routes: List<GatewayRoute> = emptyList(),
    val services: List<GatewayService> = emptyList(),
    val whitelist: List<String> = emptyList(),
    val generatedAt: Long = 0L,
)
