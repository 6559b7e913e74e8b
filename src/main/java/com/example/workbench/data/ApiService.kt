/*
 * Declares the Retrofit HTTP endpoints the app calls as suspend functions for coroutines, with
 * paths resolved against the Retrofit base URL. The auth, profile and CRM calls return the decoded
 * body directly, so Retrofit reports a non-2xx reply as a thrown HttpException. Every other call
 * returns Response, which leaves the status check and the error body to the caller. The paged
 * lists share page and size queries that default to 1 and 20.
 */
package com.example.workbench.data

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Returns the token pair directly, so a rejected login throws rather than returning a body.
     */
    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): TokenPair

    @POST("api/auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): TokenPair

    /**
     * Unlike the other calls, this one takes the Authorization value as an argument and sends it
     * exactly as given. The reply body is returned raw and is not decoded.
     */
    @POST("api/auth/logout")
    suspend fun logout(
        @Header("Authorization") authorization: String?,
        @Body body: RefreshRequest?,
    ): Response<ResponseBody>

    @GET("api/users/me")
    suspend fun me(): Profile

    @GET("api/crm/workbench")
    suspend fun workbench(): CrmWorkbench

    // ---------------------------
    // WMS
    // ---------------------------

    @GET("api/wms/dashboard")
    suspend fun wmsDashboard(): Response<WmsDashboard>

    /**
     * Returns the whole list in one reply; none of the WMS or TMS list calls take paging or filter
     * parameters.
     */
    @GET("api/wms/warehouses")
    suspend fun wmsWarehouses(): Response<List<WmsWarehouse>>

    @GET("api/wms/inventory")
    suspend fun wmsInventory(): Response<List<WmsInventory>>

    @GET("api/wms/stock-records")
    suspend fun wmsStockRecords(): Response<List<WmsStockRecord>>

    // ---------------------------
    // TMS
    // ---------------------------

    @GET("api/tms/dashboard")
    suspend fun tmsDashboard(): Response<TmsDashboard>

    @GET("api/tms/orders")
    suspend fun tmsOrders(): Response<List<TmsOrder>>

    @GET("api/tms/vehicles")
    suspend fun tmsVehicles(): Response<List<TmsVehicle>>

    @GET("api/tms/drivers")
    suspend fun tmsDrivers(): Response<List<TmsDriver>>

    // ---------------------------
    // OMS
    // ---------------------------

    @GET("api/oms/dashboard")
    suspend fun omsDashboard(): Response<OmsDashboard>

    /**
     * Retrofit leaves out null query values, so omsOrders(keyword = "abc") requests
     * api/oms/orders?page=1&size=20&keyword=abc.
     */
    @GET("api/oms/orders")
    suspend fun omsOrders(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
        @Query("keyword") keyword: String? = null,
        @Query("status") status: String? = null,
        @Query("channel") channel: String? = null,
    ): Response<PageResult<OmsOrder>>

    @GET("api/oms/products")
    suspend fun omsProducts(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
        @Query("keyword") keyword: String? = null,
        @Query("status") status: String? = null,
    ): Response<PageResult<OmsProduct>>

    /**
     * The id is placed into the path, so an id of 42 requests api/oms/orders/42.
     */
    @GET("api/oms/orders/{id}")
    suspend fun omsOrderDetail(@Path("id") id: Long): Response<OmsOrder>

    // ---------------------------
    // ADMIN
    // ---------------------------

    @GET("api/admin/dashboard")
    suspend fun adminDashboard(@Query("days") days: Int = 14): Response<AdminDashboard>

    @GET("api/admin/gateway/workbench")
    suspend fun gatewayWorkbench(): Response<GatewayWorkbench>

    // ---------------------------
    // Nickname change requests
    // ---------------------------

    @GET("api/users/me/nickname/request")
    suspend fun myNicknameRequest(): Response<MyNicknameRequest>

    @GET("api/users/me/nickname/requests")
    suspend fun myNicknameRequests(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
    ): Response<PageResult<NicknameRequestRow>>

    /**
     * A null status sends no status filter. Here status comes before page, so callers passing
     * arguments by position must keep that order.
     */
    @GET("api/admin/nickname-requests")
    suspend fun nicknameRequests(
        @Query("status") status: String? = null,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
    ): Response<PageResult<NicknameRequestRow>>

    @GET("api/admin/nickname-requests/pending-count")
    suspend fun pendingNicknameCount(): Response<PendingCount>
}
