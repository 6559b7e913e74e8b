/*
 * Serializable access/refresh token pair returned by login and refresh.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class TokenPair(
    val accessToken: String,
    val refreshToken: String,
)
