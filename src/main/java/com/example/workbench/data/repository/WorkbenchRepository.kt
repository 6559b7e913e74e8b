/*
 * Wraps the network API and session store behind suspend functions that return parsed bodies or
 * throw ApiException. Each public call runs through call, which converts any thrown error with
 * toApiException, and most run through unwrapResponse, which rejects non-success statuses and null
 * bodies. Login and logout use cleanApi, while other requests use api. The profile StateFlow is
 * the shared state: me and login set it, and logout resets it to null.
 */
package com.example.workbench.data.repository

import com.example.workbench.core.network.ApiException
import com.example.workbench.core.network.toApiException
import com.example.workbench.core.store.SessionStore
import com.example.workbench.data.AdminDashboard
import com.example.workbench.data.ApiService
import com.example.workbench.data.CrmWorkbench
import com.example.workbench.data.LoginRequest
import com.example.workbench.data.MyNicknameRequest
import com.example.workbench.data.NicknameRequestRow
import com.example.workbench.data.OmsDashboard
import com.example.workbench.data.OmsOrder
import com.example.workbench.data.OmsProduct
import com.example.workbench.data.PageResult
import com.example.workbench.data.PendingCount
import com.example.workbench.data.Profile
import com.example.workbench.data.RefreshRequest
import com.example.workbench.data.TmsDashboard
import com.example.workbench.data.TmsDriver
import com.example.workbench.data.TmsOrder
import com.example.workbench.data.TmsVehicle
import com.example.workbench.data.Totals
import com.example.workbench.data.WmsDashboard
import com.example.workbench.data.WmsInventory
import com.example.workbench.data.WmsStockRecord
import com.example.workbench.data.WmsWarehouse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.Response

class WorkbenchRepository(
    private val api: ApiService,
    private val session: SessionStore,
    /** Separate client used for login and logout. */
    private val cleanApi: ApiService,
) {
    /**
     * Holds the last loaded profile. It is null until me or login succeeds, and becomes null again
     * after logout.
     */
    private val _profile = MutableStateFlow<Profile?>(null)
    val profile: StateFlow<Profile?> = _profile.asStateFlow()

    /**
     * Every error thrown inside block, including an ApiException raised by unwrapResponse, is
     * rethrown as whatever toApiException returns; a cancellation is rethrown as it is.
     */
    private suspend fun <T> call(block: suspend () -> T): T =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            throw t.toApiException()
        }

    /**
     * A non-success status throws ApiException.from(response). A success status with a null body
     * throws "empty_body" carrying the real HTTP code. For example, a 204 reply gives an
     * ApiException whose httpCode is 204.
     */
    private fun <T> unwrapResponse(response: Response<T>): T {
        if (!response.isSuccessful) throw ApiException.from(response)
        return response.body() ?: throw ApiException("empty_body", "服务返回了空响应", response.code())
    }

    suspend fun isLoggedIn(): Boolean = session.isLoggedIn()

    /**
     * The profile flow is updated only after the request returns. A failure leaves the previous
     * value unchanged.
     */
    suspend fun me(): Profile = call { api.me() }.also { _profile.value = it }

    /** Sign in and load the profile; rolls back the tokens if profile load fails. */
    suspend fun login(account: String, password: String): Profile = call {
        // Only the account is trimmed. The password is sent exactly as entered.
        val pair = cleanApi.login(LoginRequest(account.trim(), password))
        // Tokens are stored before the profile request. If that request fails, they are cleared
        // again, so a failed login leaves no stored session.
        session.save(pair)
        try {
            api.me()
        } catch (t: Throwable) {
            session.clear()
            throw t
        }
    }.also { _profile.value = it }

    /**
     * Both tokens are read before anything is cleared, so the logout request can still send them.
     * Either value may be null, and then that header or body is omitted.
     */
    suspend fun logout() {
        val access = session.accessToken()
        val refresh = session.refreshToken()
        // Any failure of the server logout is discarded. The local session and profile are always
        // cleared afterwards.
        runCatching {
            cleanApi.logout(
                authorization = access?.let { "Bearer $it" },
                body = refresh?.let { RefreshRequest(it) },
            )
        }
        session.clear()
        _profile.value = null
    }

    suspend fun workbench(): CrmWorkbench = call { api.workbench() }

    /** Returns the user's current nickname request, or an empty one when the
     *  backend answers with a success code but no body. */
    suspend fun myNicknameRequest(): MyNicknameRequest = call {
        // The catch turns the "empty_body" case from unwrapResponse into a default
        // MyNicknameRequest. For example, a 204 reply becomes an empty request, while a 404 or a
        // network error is rethrown.
        try {
            unwrapResponse(api.myNicknameRequest())
        } catch (e: Throwable) {
            // A successful response without a body means there is no request.
            if (e is ApiException && e.httpCode in 200..399) MyNicknameRequest()
            else throw e
        }
    }

    /** Paginated history of the user's own nickname requests. */
    suspend fun myNicknameRequests(page: Int = 1, size: Int = 20): PageResult<NicknameRequestRow> =
        call { unwrapResponse(api.myNicknameRequests(page, size)) }

    /** Nickname request queue, optionally filtered by status. */
    suspend fun nicknameRequests(
        status: String? = null, page: Int = 1, size: Int = 20
    ): PageResult<NicknameRequestRow> =
        call { unwrapResponse(api.nicknameRequests(status, page, size)) }

    /** Number of pending nickname requests. */
    suspend fun pendingNicknameCount(): Long =
        call { unwrapResponse(api.pendingNicknameCount()).count }

    /** Admin dashboard analytics over the given number of days. */
    suspend fun adminDashboard(days: Int = 14): AdminDashboard =
        call { unwrapResponse(api.adminDashboard(days)) }

    /** Totals taken from a one-day admin dashboard. */
    suspend fun totals(): Totals =
        call { unwrapResponse(api.adminDashboard(1)).totals }

    // ---- TMS (transport) module ----

    suspend fun tmsDashboard(): TmsDashboard = call { unwrapResponse(api.tmsDashboard()) }
    /**
     * The TMS, WMS and OMS list and dashboard calls all take the same path: unwrapResponse, then
     * call. So an empty body is an error for them, not an empty result.
     */
    suspend fun tmsOrders(): List<TmsOrder> = call { unwrapResponse(api.tmsOrders()) }
    suspend fun tmsVehicles(): List<TmsVehicle> = call { unwrapResponse(api.tmsVehicles()) }
    suspend fun tmsDrivers(): List<TmsDriver> = call { unwrapResponse(api.tmsDrivers()) }

    // ---- WMS (warehouse) module ----

    suspend fun wmsDashboard(): WmsDashboard = call { unwrapResponse(api.wmsDashboard()) }
    suspend fun wmsWarehouses(): List<WmsWarehouse> = call { unwrapResponse(api.wmsWarehouses()) }
    suspend fun wmsInventory(): List<WmsInventory> = call { unwrapResponse(api.wmsInventory()) }
    suspend fun wmsStockRecords(): List<WmsStockRecord> = call { unwrapResponse(api.wmsStockRecords()) }

    // ---- OMS (orders) module ----

    suspend fun omsDashboard(): OmsDashboard = call { unwrapResponse(api.omsDashboard()) }
    /**
     * Null keyword, status and channel values are passed to the API unchanged. Paging defaults to
     * page 1 with 20 rows.
     */
    suspend fun omsOrders(
        page: Int = 1,
        size: Int = 20,
        keyword: String? = null,
        status: String? = null,
        channel: String? = null,
    ): PageResult<OmsOrder> = call {
        unwrapResponse(api.omsOrders(page, size, keyword, status, channel))
    }
    /**
     * Fetches one order by its id. It follows the same empty-body and error rules as the list
     * calls.
     */
    suspend fun omsOrderDetail(id: Long): OmsOrder =
        call { unwrapResponse(api.omsOrderDetail(id)) }
    suspend fun omsProducts(
        page: Int = 1,
        size: Int = 20,
        keyword: String? = null,
        status: String? = null,
    ): PageResult<OmsProduct> = call {
        unwrapResponse(api.omsProducts(page, size, keyword, status))
    }

}
