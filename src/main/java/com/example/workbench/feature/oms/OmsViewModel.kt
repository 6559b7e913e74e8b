/*
 * Loads the OMS screen by fetching the dashboard, orders and products at the same time and folding
 * the three results into one state flow. It also keeps a tab selection and an order-detail panel
 * in separate flows. load sets the refreshing flag as a guard, shows Loading when needed, awaits
 * all three calls and publishes Error or Success. openDetail and closeDetail drive the detail flow
 * on their own, so a detail can stay open while the lists reload.
 */
package com.example.workbench.feature.oms

import androidx.lifecycle.viewModelScope
import com.example.workbench.core.AppGraph
import com.example.workbench.core.ui.BaseViewModel
import com.example.workbench.core.ui.UiState
import com.example.workbench.core.ui.displayMessage
import com.example.workbench.data.OmsOrder
import com.example.workbench.data.repository.WorkbenchRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * OMS 模块的 VM。
 *
 * 关键并行策略：仪表盘 / 订单列表 / 商品列表 三个端点相互独立，
 * 这里用 async + runCatching 并发发起，单个端点失败不影响其它部分。
 * 部分失败时 state 仍为 Success，错误文案放进对应子字段。
 */
class OmsViewModel : BaseViewModel() {
    private val repo: WorkbenchRepository = AppGraph.repository

    /**
     * Starts as Loading so the screen shows a spinner before the first load call.
     */
    private val _state = MutableStateFlow<UiState<OmsData>>(UiState.Loading)
    val state: StateFlow<UiState<OmsData>> = _state.asStateFlow()

    /**
     * Set synchronously before the coroutine launches, so a second load call in the same frame
     * returns early. It is cleared in finally on every exit path.
     */
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /** 当前 Tab：TAB_ORDERS / TAB_PRODUCTS / TAB_TOP。 */
    private val _tab = MutableStateFlow(TAB_ORDERS)
    val tab: StateFlow<String> = _tab.asStateFlow()

    /** 订单详情状态。null = 未打开。 */
    private val _detail = MutableStateFlow<UiState<OmsOrder>?>(null)
    val detail: StateFlow<UiState<OmsOrder>?> = _detail.asStateFlow()
    private var detailJob: Job? = null

    /**
     * Stores any string as given; nothing checks it against the three tab constants.
     */
    fun switchTab(tab: String) { _tab.value = tab }

    fun load(force: Boolean = false) {
        // 正在刷新时忽略重复调用
        if (_refreshing.value) return
        _refreshing.value = true
        viewModelScope.launch {
            try {
                // A non-forced refresh keeps the previous Success on screen. For example, load()
                // after a success keeps the lists, while load(true) shows Loading first.
                if (force || _state.value !is UiState.Success) _state.value = UiState.Loading
                // ⚠️ 三端点并发：单个失败被 runCatching 兜住，不向上抛。
                val dDash = async { runCatching { repo.omsDashboard() } }
                val dOrders = async { runCatching { repo.omsOrders() } }
                val dProducts = async { runCatching { repo.omsProducts() } }

                // All three requests are already running, so awaiting in sequence still takes
                // about as long as the slowest call.
                val dashRes = dDash.await()
                val ordersRes = dOrders.await()
                val productsRes = dProducts.await()

                // 三路全失败时才判定为整体错误；其它情形保持 Success + 子字段 error 文案
                if (listOf(dashRes, ordersRes, productsRes).all { it.isFailure }) {
                    // The non-null assertion holds because every result failed. The dashboard
                    // error takes precedence for the message.
                    val firstErr = (dashRes.exceptionOrNull() ?: ordersRes.exceptionOrNull() ?: productsRes.exceptionOrNull())!!
                    _state.value = UiState.Error(firstErr.displayMessage())
                } else {
                    _state.value = UiState.Success(
                        OmsData(
                            dashboard = dashRes.getOrNull(),
                            dashboardError = dashRes.exceptionOrNull()?.displayMessage(),
                            orders = ordersRes.getOrNull()?.list.orEmpty(),
                            ordersError = ordersRes.exceptionOrNull()?.displayMessage(),
                            products = productsRes.getOrNull()?.list.orEmpty(),
                            productsError = productsRes.exceptionOrNull()?.displayMessage(),
                        ),
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine is not shown as an error.
                throw e
            } catch (e: Throwable) {
                // Catches failures raised outside runCatching, such as from displayMessage.
                _state.value = UiState.Error(e.displayMessage())
            } finally {
                _refreshing.value = false
            }
        }
    }

    /** 打开订单详情。加载中重复调用无效。 */
    fun openDetail(id: Long) {
        // Only an in-flight load blocks a new request; opening another id while a detail is shown
        // replaces it.
        if (_detail.value is UiState.Loading) return
        _detail.value = UiState.Loading
        detailJob = viewModelScope.launch {
            try {
                val order = repo.omsOrderDetail(id)
                _detail.value = UiState.Success(order)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _detail.value = UiState.Error(e.displayMessage())
            }
        }
    }

    /** Cancels a fetch still running, so it cannot reopen the closed detail. */
    fun closeDetail() { detailJob?.cancel(); _detail.value = null }

    companion object {
        const val TAB_ORDERS = "ORDERS"
        const val TAB_PRODUCTS = "PRODUCTS"
        const val TAB_TOP = "TOP"
    }
}
