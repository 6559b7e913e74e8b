/*
 * Serializable login body: the account and the password as typed.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val account: String,
    val password: String,
)
