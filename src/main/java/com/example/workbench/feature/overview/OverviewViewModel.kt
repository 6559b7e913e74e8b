/*
 * Builds the overview screen by deriving visible tabs from the signed-in profile's permission
 * codes, then fetching the pending count, the user's own request and the permitted section data
 * concurrently. All results are merged into one Success state, and the pending count is also
 * pushed to PendingBadge. The refreshing flag keeps loads from overlapping.
 */
package com.example.workbench.feature.overview

import androidx.lifecycle.viewModelScope
import com.example.workbench.core.AppGraph
import com.example.workbench.core.ui.BaseViewModel
import com.example.workbench.core.ui.UiState
import com.example.workbench.core.ui.displayMessage
import com.example.workbench.feature.auth.AuthState
import com.example.workbench.feature.main.PendingBadge
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OverviewViewModel : BaseViewModel() {
    private val repo = AppGraph.repository

    private val _state = MutableStateFlow<UiState<OverviewData>>(UiState.Loading)
    val state: StateFlow<UiState<OverviewData>> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    // 当前选中的域；tabs 在 load 时根据权限确定，但选中态独立持有
    private val _selected = MutableStateFlow<OverviewSection?>(null)
    val selected: StateFlow<OverviewSection?> = _selected.asStateFlow()

    fun select(section: OverviewSection) { _selected.value = section }

    /**
     * With no profile this returns an empty list, so both section jobs yield null. OPS needs both
     * codes, so having only "user:list" shows no OPS tab.
     */
    private fun visibleTabs(): List<OverviewSection> {
        val codes = AuthState.profile.value?.permissionCodes ?: return emptyList()
        return buildList {
            if ("user:list" in codes && "dashboard:view" in codes) add(OverviewSection.OPS)
            if ("crm:read" in codes) add(OverviewSection.CRM)
        }
    }

    /**
     * While a load is running, further calls are dropped rather than queued. Without force, an
     * existing Success stays on screen during the refetch.
     */
    fun load(force: Boolean = false) {
        if (_refreshing.value) return
        _refreshing.value = true
        viewModelScope.launch {
            try {
                if (force || _state.value !is UiState.Success) _state.value = UiState.Loading

                val tabs = visibleTabs()
                // The previous choice is kept only if it is still visible. For example, CRM
                // selected with only OPS now visible switches to OPS, and no tabs gives null.
                _selected.value = (_selected.value?.takeIf { it in tabs }) ?: tabs.firstOrNull()

                // Failures here become 0 and null, so these two calls never fail the screen.
                val pendingJob = async { runCatching { repo.pendingNicknameCount() }.getOrDefault(0L) }
                val myReqJob = async { runCatching { repo.myNicknameRequest() }.getOrNull() }
                val opsJob = async {
                    if (OverviewSection.OPS in tabs) runCatching { repo.adminDashboard() } else null
                }
                val crmJob = async {
                    if (OverviewSection.CRM in tabs) runCatching { repo.workbench() } else null
                }

                val pending = pendingJob.await()
                PendingBadge.update(pending)

                val opsR = opsJob.await()
                val crmR = crmJob.await()
                // 两者都失败才算整体失败
                val both = listOfNotNull(opsR, crmR)
                // With no visible section, both is empty and the result is still Success. A single
                // failure keeps the other section and carries its error text.
                if (both.isNotEmpty() && both.all { it.isFailure }) {
                    _state.value = UiState.Error(both.first().exceptionOrNull()!!.displayMessage())
                    return@launch
                }

                val data = OverviewData(
                    tabs = tabs,
                    crm = crmR?.getOrNull(),
                    crmError = crmR?.exceptionOrNull()?.displayMessage(),
                    ops = opsR?.getOrNull(),
                    opsError = opsR?.exceptionOrNull()?.displayMessage(),
                    pendingApprovals = pending,
                    myRequestStatus = myReqJob.await()?.status?.takeIf { it == "PENDING" || it == "REJECTED" },
                )
                _state.value = UiState.Success(data)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not turned into an Error state.
                throw e
            } catch (e: Throwable) {
                _state.value = UiState.Error(e.displayMessage())
            } finally {
                // Cleared on every exit, including the early error return, so later loads are not
                // blocked.
                _refreshing.value = false
            }
        }
    }
}
