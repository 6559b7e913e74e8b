/*
 * Serializable sales opportunity; stage is a stage code, amount in yuan.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkbenchOpportunity(
    val id: Long = 0,
    val name: String = "",
    val customerName: String = "",
    val stage: String = "",
    val amount: Double = 0.0,
)
