/*
 * Composable line under the address field that reads error again on each recomposition.
 */
package com.example.workbench.feature.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 输入框下方文案：有错误时显示错误，否则显示填写提示。 */
class AddServerDialogErrorText(
    private val error: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        val err = error.value
        // A null error falls back to the fixed hint, so this slot always shows some text.
        Text(text = err ?: "只填到端口即可；不写协议默认 http://")
    }
}
