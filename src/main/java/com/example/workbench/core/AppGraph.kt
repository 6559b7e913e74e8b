/*
 * Builds and holds the app's shared objects: the session, server and tab stores, the authenticated
 * API and the repository. init builds them once per process behind a volatile flag and a lock, and
 * every property is lateinit, so reading one before init throws. Each request gets its host from
 * the selected server through BaseUrlInterceptor. Two Retrofit instances are built: a plain one
 * used for token refresh and by the repository, and an authenticated one that also carries
 * AuthInterceptor, which is given the session and the refresher.
 */
package com.example.workbench.core

import android.content.Context
import com.example.workbench.core.network.AuthInterceptor
import com.example.workbench.core.network.BaseUrlInterceptor
import com.example.workbench.core.network.TokenRefresher
import com.example.workbench.core.network.appJson
import com.example.workbench.core.network.newOkHttpClientBuilder
import com.example.workbench.core.store.ServerConfig
import com.example.workbench.core.store.SessionStore
import com.example.workbench.core.store.TabConfig
import com.example.workbench.data.ApiService
import com.example.workbench.data.RefreshRequest
import com.example.workbench.data.repository.WorkbenchRepository
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Manual dependency graph.
 * Call [init] once from the Application.
 */
object AppGraph {
    // Retrofit needs an absolute URL; BaseUrlInterceptor is given the
    // selected server from ServerConfig for each request.
    const val REST_BASE = "http://localhost/"

    lateinit var session: SessionStore
        private set
    lateinit var servers: ServerConfig
        private set
    lateinit var tabs: TabConfig
        private set
    lateinit var api: ApiService
        private set
    lateinit var repository: WorkbenchRepository
        private set

    private lateinit var appContext: Context

    /**
     * Volatile so that the unlocked check in init sees the write made inside the lock by another
     * thread.
     */
    @Volatile private var initialized = false

    /**
     * Reads the lateinit servers, so calling this before init throws.
     */
    val apiBaseUrl: String
        get() = servers.selected.value

    fun init(context: Context) {
        if (initialized) return
        synchronized(this) {
            // Checked again under the lock so that two racing callers build the graph only once.
            if (initialized) return
            appContext = context.applicationContext
            session = SessionStore(appContext)
            servers = ServerConfig(appContext)
            servers.loadNow()
            tabs = TabConfig(appContext)
            tabs.loadNow()

            // Passes a lambda rather than the current value, so a later change to servers.selected
            // is read without rebuilding either client.
            val baseUrlInterceptor = BaseUrlInterceptor { servers.selected.value }
            val converter = appJson.asConverterFactory(
                "application/json".toMediaType(),
            )

            // Client without AuthInterceptor, used for token refresh and handed
            // to the repository, so refresh never recurses through the bearer logic.
            val cleanApi = Retrofit.Builder()
                .baseUrl(REST_BASE)
                .client(newOkHttpClientBuilder().addInterceptor(baseUrlInterceptor).build())
                .addConverterFactory(converter)
                .build()
                .create(ApiService::class.java)

            val tokenRefresher = object : TokenRefresher {
                // Returns the new access token. It returns null when no refresh token is stored,
                // and also when the call throws; the session is cleared first unless the call failed
                // on the network (an IOException), which leaves the refresh token for a later try.
                override suspend fun refresh(): String? { return try {
                    val refresh = session.refreshToken()
                    if (refresh.isNullOrBlank()) return null
                    val pair = cleanApi.refresh(RefreshRequest(refresh))
                    // Both tokens are saved, so the next refresh sends the refresh token returned
                    // by this call.
                    session.saveTokens(pair.accessToken, pair.refreshToken)
                    pair.accessToken
                } catch (e: Throwable) {
                    if (e !is IOException) session.clear()
                    null
                } }
            }

            val authedClient = newOkHttpClientBuilder()
                .addInterceptor(baseUrlInterceptor)
                .addInterceptor(AuthInterceptor(session, tokenRefresher))
                .build()

            val authedRetrofit = Retrofit.Builder()
                .baseUrl(REST_BASE)
                .client(authedClient)
                .addConverterFactory(converter)
                .build()

            api = authedRetrofit.create(ApiService::class.java)
            repository = WorkbenchRepository(api, session, cleanApi)
            // Set last, still inside the lock, so a caller that passes the unlocked check never
            // sees half-built fields.
            initialized = true
        }
    }

    /** Pre-warms the session by reading the access token, ignoring failures. */
    suspend fun warmUpSession() {
        // Returns quietly if init has not run, since reading the lateinit session would throw.
        if (!::session.isInitialized) return
        try { session.accessToken() } catch (_: Throwable) { }
    }
}
