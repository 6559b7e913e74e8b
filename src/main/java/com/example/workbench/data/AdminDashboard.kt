/*
 * Admin dashboard payload. Every field has a default, so the JSON may omit any of them.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminDashboard(
    val totals: Totals = Totals(),
    val roleDistribution: List<RoleCount> = emptyList(),
    val trend: List<TrendPoint> = emptyList(),
)
