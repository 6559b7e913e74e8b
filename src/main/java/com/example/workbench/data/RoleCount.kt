/*
 * Serializable role code and count pair; both fields have defaults, so either may be absent when
 * decoding.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class RoleCount(
    val roleCode: String = "",
    val count: Long = 0,
)
