/*
 * Function object that sets the shared confirmLogout flag to true; LogoutButtonItem uses it as its
 * click handler.
 */
package com.example.workbench.feature.me

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class OpenLogoutDialogAction(
    private val confirmLogout: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        confirmLogout.value = true
    }
}
