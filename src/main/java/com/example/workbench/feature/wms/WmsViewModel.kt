/*
 * Loads four warehouse data sources in parallel and publishes them as a single UI state. Each
 * repository call runs in its own async block wrapped in runCatching, so one failing source does
 * not cancel the others. The results are merged into WmsData with a per-source error message. The
 * refreshing flag blocks overlapping loads and is cleared in finally.
 */
package com.example.workbench.feature.wms

import androidx.lifecycle.viewModelScope

import com.example.workbench.core.AppGraph
import com.example.workbench.core.ui.BaseViewModel
import com.example.workbench.core.ui.UiState
import com.example.workbench.core.ui.displayMessage
import com.example.workbench.data.repository.WorkbenchRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WmsViewModel : BaseViewModel() {
    private val repo: WorkbenchRepository = AppGraph.repository
    private val _state = MutableStateFlow<UiState<WmsData>>(UiState.Loading)
    val state: StateFlow<UiState<WmsData>> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    fun load(force: Boolean = false) {
        // The flag is set before the coroutine starts, so a second call made right away is also
        // rejected.
        if (_refreshing.value) return
        _refreshing.value = true
        viewModelScope.launch {
            try {
                // A non-forced refresh keeps showing existing Success data; Loading appears only
                // when forced or when no data exists yet.
                if (force || _state.value !is UiState.Success) _state.value = UiState.Loading
                val dashboardD = async { runCatching { repo.wmsDashboard() } }
                val warehousesD = async { runCatching { repo.wmsWarehouses() } }
                val inventoryD = async { runCatching { repo.wmsInventory() } }
                val recordsD = async { runCatching { repo.wmsStockRecords() } }
                // Awaiting these Deferreds again below returns the stored Result without repeating
                // the call.
                val results = listOf(dashboardD.await(), warehousesD.await(), inventoryD.await(), recordsD.await())
                // Show partial data as long as at least one source loaded
                if (results.any { it.isSuccess }) {
                    // For example, if only inventory fails, inventory becomes an empty list and
                    // inventoryError holds its message.
                    _state.value = UiState.Success(
                        WmsData(
                            dashboard = dashboardD.await().getOrNull(),
                            dashboardError = dashboardD.await().exceptionOrNull()?.displayMessage(),
                            warehouses = warehousesD.await().getOrNull().orEmpty(),
                            warehousesError = warehousesD.await().exceptionOrNull()?.displayMessage(),
                            inventory = inventoryD.await().getOrNull().orEmpty(),
                            inventoryError = inventoryD.await().exceptionOrNull()?.displayMessage(),
                            records = recordsD.await().getOrNull().orEmpty(),
                            recordsError = recordsD.await().exceptionOrNull()?.displayMessage()
                        )
                    )
                } else _state.value = UiState.Error(results.first().exceptionOrNull()!!.displayMessage())
            } catch (ce: CancellationException) {
                // Rethrown so that cancellation ends the coroutine instead of showing an error.
                throw ce
            } catch (t: Throwable) {
                _state.value = UiState.Error(t.displayMessage())
            } finally {
                // Cleared on every exit path, including cancellation, so later loads are never
                // blocked.
                _refreshing.value = false
            }
        }
    }
}
