/*
 * Serializable holder for a single count, which decodes to zero when the field is absent.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class PendingCount(
    val count: Long = 0
)
