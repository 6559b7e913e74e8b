/*
 * Adds the stored access token as a Bearer header to each request. When a non-auth path answers
 * 401, it refreshes the token under a coroutine mutex and replays the request once with the new
 * token. refreshTokenLocked() compares the session's current token with the one the failed request
 * used, so concurrent 401s share a single refresh.
 */
package com.example.workbench.core.network

import com.example.workbench.core.store.SessionStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Interceptor
import okhttp3.Response

/**
 * access token 注入 + 401 静默续期 + 单飞。
 *
 * 两件事：
 *  1. 每个请求自动带 `Authorization: Bearer <access>`（取自 [SessionStore]）。
 *  2. 收到 **401** 且原请求**不是认证路径本身**（登录/刷新/登出/注册）时，调
 *     [TokenRefresher] 续期并**重放一次**原请求。续期在互斥锁下进行，
 *     从而保证同一时刻只有一个刷新在飞。
 */
class AuthInterceptor(
    private val session: SessionStore,
    private val refresher: TokenRefresher,
) : Interceptor {

    private val mutex = Mutex()

    /** 最近一次主动刷到的 access。 */
    @Volatile
    private var lastRefreshed: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val path = original.url.encodedPath
        // Kept so the refresh step can tell whether another request has already replaced this
        // token.
        val originalAccess = session.accessNow()
        val withAuth = if (!originalAccess.isNullOrBlank()) {
            original.newBuilder()
                .header(AUTHORIZATION, "Bearer $originalAccess")
                .build()
        } else {
            original
        }

        val response = chain.proceed(withAuth)

        // 401 续期重放：仅限非认证路径（登录/刷新/登出/注册本身 401 直接返回）。
        if (response.code != 401 || isAuthPath(path)) return response

        // runBlocking holds this OkHttp thread until the refresh ends. A null result returns the
        // original 401 response as it is.
        val newAccess = runBlocking { refreshTokenLocked(originalAccess) } ?: return response

        // The 401 response is closed before the chain is asked to proceed a second time.
        response.close()
        val retried = withAuth.newBuilder()
            .header(AUTHORIZATION, "Bearer $newAccess")
            .build()
        return chain.proceed(retried)
    }

    /**
     * 互斥刷新：拿到锁后若会话里已有与本次 access 不同的 token（说明别的请求刚刷完），
     * 直接复用；否则真调 [TokenRefresher.refresh]，成功后记下。
     */
    private suspend fun refreshTokenLocked(triedAccess: String?): String? = mutex.withLock {
        val current = session.accessNow()
        // Example: two requests sent with token A both get 401. The first refreshes to B; the
        // second then sees that B differs from A and retries with B without another refresh.
        if (current != null && current != triedAccess) return current
        refresher.refresh()?.also { lastRefreshed = it }
    }

    companion object {
        const val AUTHORIZATION = "Authorization"

        /**
         * This is a substring match, so any path containing these segments counts, such as one
         * with a /v1 prefix.
         */
        fun isAuthPath(path: String): Boolean =
            path.contains("/auth/login") ||
                path.contains("/auth/refresh") ||
                path.contains("/auth/logout") ||
                path.contains("/auth/register")
    }
}

/** access token 到期宽限秒数。 */
const val REFRESH_GRACE_SECONDS = 30L

/**
 * 秒数转毫秒；`<=0` 时退回 [fallbackMillis]。
 */
fun Long.secondsOr(fallbackMillis: Long): Long =
    if (this > 0) TimeUnit.SECONDS.toMillis(this) else fallbackMillis
