/*
 * Login screen: title, account and password fields with their field errors, the server selector
 * over AppGraph.servers (select one, or add one through a dialog), the global error and the login
 * button, which shows a spinner while the form is loading. The form state comes from
 * AuthViewModel; the password visibility, menu and dialog flags are local.
 */
package com.example.workbench.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.workbench.R
import com.example.workbench.core.AppGraph
import com.example.workbench.core.store.ServerConfig
import com.example.workbench.ui.theme.BrandTeal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Immutable state of the login form, where a null error field means no error. */
data class LoginForm(
    val account: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val accountError: String? = null,
    val passwordError: String? = null,
    val globalError: String? = null,
)

/** 登录页：账号、密码、服务地址选择与登录按钮。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(model: AuthViewModel) {
    val form by model.form.collectAsState()
    val servers = AppGraph.servers.servers.collectAsState()
    val selected = AppGraph.servers.selected.collectAsState()
    val passwordVisible = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    val showAdd = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Spacer(Modifier.height(48.dp))
        Text(stringResource(R.string.login_title), style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(
            value = form.account,
            onValueChange = model::onAccount,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("手机号或账号") },
            isError = form.accountError != null,
            supportingText = form.accountError?.let { err -> { Text(err) } },
            singleLine = true,
        )
        OutlinedTextField(
            value = form.password,
            onValueChange = model::onPassword,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("密码") },
            isError = form.passwordError != null,
            supportingText = form.passwordError?.let { err -> { Text(err) } },
            singleLine = true,
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                // password 切换明文/掩码。
                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                    // Read once so the image and its description agree: while the password is
                    // shown, the icon offers to hide it, and otherwise it offers to show it.
                    val show = passwordVisible.value
                    Icon(
                        imageVector = if (show) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (show) "隐藏密码" else "显示密码",
                    )
                }
            },
        )
        ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
            OutlinedTextField(
                value = selected.value,
                // 服务地址输入框只读：忽略输入。
                onValueChange = { },
                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                readOnly = true,
                singleLine = true,
                label = { Text("服务器") },
                // The arrow reads the same state the menu writes.
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded.value) },
            )
            ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                ServerSelectorMenuContent(showAdd, servers, scope, expanded, selected)
            }
        }
        form.globalError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
        Button(onClick = model::login, enabled = !form.loading, modifier = Modifier.fillMaxWidth()) {
            if (form.loading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("登录")
        }
    }

    if (showAdd.value) {
        AddServerDialog(
            onConfirm = { normalized -> scope.launch { ServerAddAction(normalized).invoke() } },
            onDismiss = { showAdd.value = false },
        )
    }
}

/**
 * Builds the server dropdown's items: one row per address in servers, then a divider and an add
 * entry. A server row launches ServerSelectAction on scope and collapses the menu at once, without
 * waiting for the switch to finish. The add row collapses the menu and sets showAdd so the add
 * dialog can open. selected only decides which row gets the check mark.
 */
@Composable
private fun ServerSelectorMenuContent(
    showAdd: MutableState<Boolean>,
    servers: State<List<String>>,
    scope: CoroutineScope,
    expanded: MutableState<Boolean>,
    selected: State<String>,
) {
    // An empty list yields only the divider and the add row.
    servers.value.forEach { url ->
        DropdownMenuItem(
            text = { Text(url, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            onClick = {
                scope.launch { ServerSelectAction(url)() }
                expanded.value = false
            },
            leadingIcon = {
                if (url == selected.value) {
                    // Every row equal to selected is checked, so duplicate addresses would
                    // each show the mark.
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = "当前使用",
                        tint = BrandTeal,
                    )
                } else {
                    // A 24dp spacer keeps unchecked labels aligned with the checked row's
                    // icon.
                    Spacer(Modifier.size(24.dp))
                }
            },
        )
    }
    HorizontalDivider()
    DropdownMenuItem(
        text = {
            Text(
                "+ 添加服务器…",
                color = BrandTeal,
                fontWeight = FontWeight.Medium,
            )
        },
        onClick = remember(showAdd) {
            {
                // remember keyed on showAdd keeps one lambda across recompositions. Closing
                // the menu and setting showAdd together swap the dropdown for the dialog.
                expanded.value = false
                showAdd.value = true
            }
        },
        leadingIcon = { Spacer(Modifier.size(24.dp)) },
    )
}

/** 添加服务器对话框：输入地址，确认时 normalize 校验。 */
@Composable
private fun AddServerDialog(onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    val input = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("添加服务器") },
        text = {
            OutlinedTextField(
                value = input.value,
                // Each edit resets error, so a stale message clears once typing resumes.
                onValueChange = {
                    input.value = it
                    error.value = null
                },
                label = { Text("服务器地址") },
                singleLine = true,
                isError = error.value != null,
                supportingText = {
                    val err = error.value
                    // A null error falls back to the fixed hint, so this slot always shows some text.
                    Text(text = err ?: "只填到端口即可；不写协议默认 http://")
                },
            )
        },
        confirmButton = { Button(onClick = AddServerDialogConfirm(onConfirm, onDismiss, input, error)) { Text("添加") } },
        dismissButton = { OutlinedButton(onClick = onDismiss) { Text("取消") } },
    )
}

/** 确认按钮：normalize 输入；合法则回调 onConfirm 并关闭对话框，否则置固定错误文案。 */
private class AddServerDialogConfirm(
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

/** 切换到所选服务地址。 */
private class ServerSelectAction(private val url: String) {
    suspend operator fun invoke() {
        AppGraph.servers.select(url)
    }
}

/** 保存新的服务地址。 */
private class ServerAddAction(private val normalized: String) {
    /**
     * This is not an operator, so callers must write invoke() explicitly.
     */
    suspend fun invoke() {
        AppGraph.servers.add(normalized)
    }
}
