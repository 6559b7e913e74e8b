/*
 * Serializable customer record; every field has a default, so keys missing from the input decode
 * as zero or empty.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkbenchCustomer(
    val id: Long = 0,
    val name: String = "",
    val level: String = "",
    val status: String = "",
    val createdAt: String = "",
)
