/*
 * Serializable channel tally; defaults let decoding succeed when any field is absent.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class OmsChannelCount(
    val channel: String = "",
    val count: Long = 0,
    val amount: Double = 0.0,
)
