/*
 * Serializable follow-up record; every field defaults to an empty string when its key is missing.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkbenchFollowUp(
    val customerName: String = "",
    val type: String = "",
    val content: String = "",
    val createdAt: String = "",
)
