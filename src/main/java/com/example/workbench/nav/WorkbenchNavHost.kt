/*
 * Chooses the root screen from the shared AuthState.status flow rather than from the view model,
 * so whatever updates that flow switches the UI; the model is only used to start bootstrap and to
 * drive login.
 */
package com.example.workbench.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.workbench.feature.auth.AuthState
import com.example.workbench.feature.auth.AuthViewModel
import com.example.workbench.feature.auth.LoginScreen
import com.example.workbench.feature.main.MainScaffold

/**
 * 根路由：根据认证状态选择「启动加载 / 登录 / 主壳」。
 *
 * 路由树：
 * ```
 * root
 * ├─ Unknown   → bootstrap（显示加载指示）
 * ├─ LoggedOut → LoginScreen
 * └─ LoggedIn  → MainScaffold
 * ```
 */
@Composable
fun WorkbenchNavHost(model: AuthViewModel = viewModel()) {
    // Collecting here makes each status emission recompose this function and re-run the branch
    // choice.
    val status by AuthState.status.collectAsState()
    when (status) {
        AuthState.Status.Unknown -> {
            // Keyed on Unit, bootstrap runs once per entry into the Unknown branch; recomposition
            // does not relaunch it, but returning to Unknown later does.
            LaunchedEffect(Unit) { model.bootstrap() }
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(30.dp),
                    strokeWidth = 3.dp,
                )
            }
        }

        AuthState.Status.LoggedOut -> LoginScreen(model)
        AuthState.Status.LoggedIn -> MainScaffold()
    }
}
