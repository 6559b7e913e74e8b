/*
 * One serializable pairing of a date string with its registration count.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class TrendPoint(
    val date: String = "",
    val registrations: Long = 0
)
