/*
 * Confirm handler for the add-server dialog: it passes input through ServerConfig.normalize, and a
 * non-null result goes to onConfirm before onDismiss closes the dialog.
 */
package com.example.workbench.feature.auth

import androidx.compose.runtime.MutableState
import com.example.workbench.core.store.ServerConfig

/** 确认按钮：normalize 输入；合法则回调 onConfirm 并关闭对话框，否则置固定错误文案。 */
class AddServerDialogConfirm(
    private val onConfirm: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val input: MutableState<String>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val normalized = ServerConfig.normalize(input.value)
        if (normalized != null) {
            onConfirm(normalized)
            onDismiss()
        } else {
            // A null result keeps the dialog open and sets a fixed message with an example
            // address.
            error.value = "地址格式不正确，例如 1.2.3.4:8080"
        }
    }
}
