/*
 * Carries order counts per state plus status and channel breakdown lists, in a form
 * kotlinx.serialization can encode and decode.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding treats absent keys as zero counts or empty lists
 * instead of failing.
 */
@Serializable
data class OmsOrderStats(
    val total: Long = 0,
    val unpaid: Long = 0,
    val toShip: Long = 0,
    val shipped: Long = 0,
    val done: Long = 0,
    val afterSale: Long = 0,
    val cancelled: Long = 0,
    val statusDistribution: List<OmsStatusCount> = emptyList(),
    val channelDistribution: List<OmsChannelCount> = emptyList()
)
