/*
 * Click handler that flips passwordVisible, which every composable reading that state reacts to.
 */
package com.example.workbench.feature.auth

import androidx.compose.runtime.MutableState

/** password 切换明文/掩码。 */
class LoginPasswordToggle(
    private val passwordVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
