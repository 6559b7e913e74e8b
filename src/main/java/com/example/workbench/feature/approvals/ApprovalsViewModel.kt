/*
 * Loads the approvals screen for the selected status tab. It fetches the tab's request page, the
 * user's own pending requests and a pending count, then publishes them as one ApprovalsData in
 * state. switchTab changes the tab and forces a reload. The refreshing flag makes a load requested
 * while another is running return without loading, unless it is forced, which cancels the running
 * one; the flag is cleared when the latest run ends. A 403 on the request list marks review as
 * forbidden instead of failing the screen; any other failure there fails it.
 */
package com.example.workbench.feature.approvals

import androidx.lifecycle.viewModelScope
import com.example.workbench.core.AppGraph
import com.example.workbench.core.network.ApiException
import com.example.workbench.core.ui.BaseViewModel
import com.example.workbench.core.ui.UiState
import com.example.workbench.core.ui.displayMessage
import com.example.workbench.data.PageResult
import com.example.workbench.feature.main.PendingBadge
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ApprovalsViewModel : BaseViewModel() {

    private val repo = AppGraph.repository

    private val _state = MutableStateFlow<UiState<ApprovalsData>>(UiState.Loading)
    val state: StateFlow<UiState<ApprovalsData>> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    // 当前 tab：默认 PENDING，ALL 表示不按状态过滤
    private val _tab = MutableStateFlow("PENDING")
    val tab: StateFlow<String> = _tab.asStateFlow()

    fun switchTab(status: String) {
        // Selecting the current tab again triggers no refetch.
        if (_tab.value == status) return
        _tab.value = status
        load(force = true)
    }

    private var loadJob: Job? = null

    fun load(force: Boolean = false) {
        if (_refreshing.value && !force) return
        loadJob?.cancel()
        _refreshing.value = true
        loadJob = viewModelScope.launch {
            try {
                // A forced load, or one with no data yet, shows Loading; otherwise the previous
                // Success stays visible during the refresh.
                if (force || _state.value !is UiState.Success) {
                    _state.value = UiState.Loading
                }
                val t = _tab.value
                // The "ALL" tab sends a null status, and any other tab value is passed through
                // unchanged.
                val statusParam = if (t == "ALL") null else t

                var reviewForbidden = false
                var reviewPermissionMissing: String? = null
                // A 403 ApiException yields a default PageResult so the screen still renders, sets
                // reviewForbidden and keeps its message; any other failure is rethrown.
                val pending = runCatching { repo.nicknameRequests(statusParam) }
                    .getOrElse { e ->
                        if (e is ApiException && e.httpCode == 403) {
                            reviewForbidden = true
                            reviewPermissionMissing = e.message
                            PageResult()
                        } else {
                            throw e
                        }
                    }

                // A failure here yields an empty list, and only requests with status "PENDING" are
                // kept.
                val mine = runCatching { repo.myNicknameRequests() }
                    .getOrNull()
                    ?.list
                    ?.filter { it.status == "PENDING" }
                    ?: emptyList()

                // 仅在 PENDING tab 时直接用 total 作为 pendingCount；其它 tab 单独查询待处理数量
                val pendingCount = if (reviewForbidden) 0L else {
                    // On the PENDING tab the page total already is the count, so no extra request
                    // is made; other tabs query it and fall back to 0 on failure.
                    if (statusParam == "PENDING") pending.total
                    else runCatching { repo.pendingNicknameCount() }.getOrDefault(0L)
                }

                // A load cancelled by a newer one stops here, before it publishes anything.
                ensureActive()
                // When review is forbidden the badge is left as it was.
                if (!reviewForbidden) PendingBadge.update(pendingCount)

                _state.value = UiState.Success(
                    ApprovalsData(
                        pending = pending,
                        mine = mine,
                        pendingCount = pendingCount,
                        reviewForbidden = reviewForbidden,
                        reviewPermissionMissing = reviewPermissionMissing,
                    ),
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of showing an error.
                throw e
            } catch (e: Throwable) {
                _state.value = UiState.Error(e.displayMessage())
            } finally {
                // Runs after success, error or cancellation, so a later load is never blocked; a
                // run cancelled by a newer one leaves the flag to that one.
                if (isActive) _refreshing.value = false
            }
        }
    }
}
