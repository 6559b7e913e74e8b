/*
 * Serializable CRM counters; absent fields decode to zero.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkbenchStats(
    val customers: Long = 0,
    val opportunities: Long = 0,
    val todos: Long = 0,
    val pipelineAmount: Double = 0.0,
)
