/*
 * Serializable style record; any field missing from input takes its default.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class OmsTopStyle(
    val styleNo: String = "",
    val name: String = "",
    val qty: Long = 0L,
    val amount: Double = 0.0
)
