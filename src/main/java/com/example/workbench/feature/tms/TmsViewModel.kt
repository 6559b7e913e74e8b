/*
 * Loads four TMS data sets (dashboard, orders, vehicles, drivers) concurrently from the shared
 * repository and publishes them as one UI state. Each fetch is wrapped in runCatching, so a single
 * failure becomes a per-section error message in TmsData instead of failing the screen. The
 * refreshing flow blocks overlapping loads and is cleared in finally.
 */
package com.example.workbench.feature.tms

import androidx.lifecycle.viewModelScope
import com.example.workbench.core.AppGraph
import com.example.workbench.core.ui.BaseViewModel
import com.example.workbench.core.ui.UiState
import com.example.workbench.core.ui.displayMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TmsViewModel : BaseViewModel() {
    private val repo = AppGraph.repository
    private val _state = MutableStateFlow<UiState<TmsData>>(UiState.Loading)
    val state: StateFlow<UiState<TmsData>> = _state.asStateFlow()
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    fun load(force: Boolean = false) {
        // The flag is set before launching, so a call made before the coroutine starts is still
        // rejected.
        if (_refreshing.value) return
        _refreshing.value = true
        viewModelScope.launch {
            try {
                // A non-forced refresh keeps the current Success data visible; a forced load, or
                // one with no prior Success, shows Loading.
                if (force || _state.value !is UiState.Success) _state.value = UiState.Loading
                // All four fetches start before any await, so awaiting in order does not run them
                // one after another.
                val dashboard = async { runCatching { repo.tmsDashboard() } }
                val orders = async { runCatching { repo.tmsOrders() } }
                val vehicles = async { runCatching { repo.tmsVehicles() } }
                val drivers = async { runCatching { repo.tmsDrivers() } }
                val dashboardResult = dashboard.await()
                val ordersResult = orders.await()
                val vehiclesResult = vehicles.await()
                val driversResult = drivers.await()

                // Error only when every fetch failed; the dashboard exception is then non-null, so
                // the !! holds. Example: orders succeed and the rest fail, giving Success with
                // orders and three error messages.
                if (dashboardResult.isFailure && ordersResult.isFailure && vehiclesResult.isFailure && driversResult.isFailure) {
                    _state.value = UiState.Error(dashboardResult.exceptionOrNull()!!.displayMessage())
                } else {
                    _state.value = UiState.Success(
                        TmsData(
                            dashboard = dashboardResult.getOrNull(),
                            dashboardError = dashboardResult.exceptionOrNull()?.displayMessage(),
                            orders = ordersResult.getOrNull().orEmpty(),
                            ordersError = ordersResult.exceptionOrNull()?.displayMessage(),
                            vehicles = vehiclesResult.getOrNull().orEmpty(),
                            vehiclesError = vehiclesResult.exceptionOrNull()?.displayMessage(),
                            drivers = driversResult.getOrNull().orEmpty(),
                            driversError = driversResult.exceptionOrNull()?.displayMessage(),
                        )
                    )
                }
            } catch (error: Throwable) {
                // Cancellation is rethrown rather than shown as an error; finally still resets
                // refreshing.
                if (error is CancellationException) throw error
                _state.value = UiState.Error(error.displayMessage())
            } finally { _refreshing.value = false }
        }
    }
}
