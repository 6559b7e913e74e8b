/*
 * Immutable state of the login form, where a null error field means no error.
 */
package com.example.workbench.feature.auth

data class LoginForm(
    val account: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val accountError: String? = null,
    val passwordError: String? = null,
    val globalError: String? = null,
)
