/*
 * Handles a confirmed logout: it clears the shared confirmLogout flag, then calls logout on the
 * auth view model.
 */
package com.example.workbench.feature.me

import androidx.compose.runtime.MutableState

import com.example.workbench.feature.auth.AuthViewModel

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class LogoutConfirmAction(
    private val authVm: AuthViewModel,
    private val confirmLogout: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // The flag is set to false before logout runs, so it is already cleared even if logout
        // throws.
        confirmLogout.value = false
        authVm.logout()
    }
}
