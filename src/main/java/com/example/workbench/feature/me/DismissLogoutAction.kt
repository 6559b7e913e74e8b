/*
 * Function object that sets confirmLogout back to false without logging out, unlike
 * LogoutConfirmAction.
 */
package com.example.workbench.feature.me

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class DismissLogoutAction(
    private val confirmLogout: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        confirmLogout.value = false
    }
}
