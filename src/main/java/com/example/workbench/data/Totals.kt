/*
 * Holds user and registration counts as one serializable record; absent fields decode to zero.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class Totals(
    val totalUsers: Long = 0,
    val activeUsers: Long = 0,
    val disabledUsers: Long = 0,
    val todayRegistrations: Long = 0,
    val weekRegistrations: Long = 0,
    val monthActiveUsers: Long = 0
)
