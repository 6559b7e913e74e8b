/*
 * Error code and message; either may be missing from the decoded JSON.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(
    val code: String = "",
    val message: String = "",
)
