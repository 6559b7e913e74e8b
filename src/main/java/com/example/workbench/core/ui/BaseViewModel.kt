/*
 * Base view model, UI state and the user-facing message of an error.
 */
package com.example.workbench.core.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.workbench.core.network.toApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 页面加载状态。 */
sealed interface UiState<out T> {
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val message: String) : UiState<Nothing>
}

/** 给用户看的错误文案。 */
fun Throwable.displayMessage(): String = toApiException().message

abstract class BaseViewModel : ViewModel() {
    /** 启动协程并吞掉非取消异常，避免崩溃。 */
    protected fun launchSafe(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
            }
        }
}
