/*
 * Serializable body holding one refresh token; the field has no default, so decoding requires it.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    val refreshToken: String
)
