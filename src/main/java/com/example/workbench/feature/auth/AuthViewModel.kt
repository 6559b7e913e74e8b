/*
 * Drives session start-up and the login form. bootstrap asks the repository and publishes the
 * result to AuthState. The field setters edit the LoginForm flow. login validates, calls the
 * repository, then either resets the form and marks the user logged in or shows the error.
 */
package com.example.workbench.feature.auth

import androidx.lifecycle.viewModelScope
import com.example.workbench.core.AppGraph
import com.example.workbench.core.ui.BaseViewModel
import com.example.workbench.core.ui.displayMessage
import com.example.workbench.data.Profile
import com.example.workbench.feature.main.PendingBadge
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel : BaseViewModel() {

    private val repo = AppGraph.repository

    private val _form = MutableStateFlow(LoginForm())
    val form: StateFlow<LoginForm> = _form.asStateFlow()

    fun bootstrap() {
        launchSafe {
            // Any failure of the check counts as logged out.
            val ok = runCatching { repo.isLoggedIn() }.getOrDefault(false)
            if (!ok) {
                AuthState.onLoggedOut()
                return@launchSafe
            }
            val profile =
                runCatching { repo.me() }
                    .getOrElse {
                        Profile()
                    }
            AuthState.onLoggedIn(profile)
        }
    }

    fun onAccount(v: String) {
        // Editing a field clears only that field's error and the global error.
        _form.value = _form.value.copy(account = v, accountError = null, globalError = null)
    }

    fun onPassword(v: String) {
        _form.value = _form.value.copy(password = v, passwordError = null, globalError = null)
    }

    fun login() {
        if (_form.value.loading) return
        // The account is trimmed, so "  " fails validation, but the password is used as typed.
        val acc = _form.value.account.trim()
        val pwd = _form.value.password
        val accErr = if (acc.isEmpty()) "请输入手机号或账号" else null
        val pwdErr = if (pwd.isEmpty()) "请输入密码" else null
        if (accErr != null || pwdErr != null) {
            _form.value =
                _form.value.copy(accountError = accErr, passwordError = pwdErr)
            return
        }
        _form.value =
            _form.value.copy(
                loading = true,
                globalError = null
            )
        viewModelScope.launch {
            try {
                val profile = repo.login(account = acc, password = pwd)
                // A fresh LoginForm clears the credentials and loading before LoggedIn is
                // published.
                _form.value = LoginForm()
                AuthState.onLoggedIn(profile)
            } catch (e: CancellationException) {
                // Loading is reset so the form is usable again, and the rethrow keeps the
                // coroutine cancelled.
                _form.value = _form.value.copy(loading = false)
                throw e
            } catch (e: Throwable) {
                _form.value =
                    _form.value.copy(
                        loading = false,
                        globalError = e.displayMessage()
                    )
            }
        }
    }

    fun logout() {
        launchSafe { repo.logout() }
        // Local state is cleared right after the remote logout is handed to launchSafe, without
        // checking its result.
        PendingBadge.clear()
        AuthState.onLoggedOut()
    }
}
