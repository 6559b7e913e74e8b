/*
 * Keeps the access and refresh tokens in the wb_session preferences store and mirrors the access
 * token in memory, so the OkHttp thread can read it without blocking. clear() removes both tokens
 * and tells the listener set with setOnSessionInvalidated, which AuthState uses to log out.
 */
package com.example.workbench.core.store

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.workbench.data.TokenPair
import kotlinx.coroutines.flow.first

internal val Context.sessionDataStore by preferencesDataStore(name = "wb_session")

/** 会话存储：access / refresh token。 */
class SessionStore(private val context: Context) {

    /** 内存中的 access，供拦截器同步读取。 */
    @Volatile private var access: String? = null

    @Volatile private var onInvalidated: (() -> Unit)? = null

    fun setOnSessionInvalidated(listener: () -> Unit) { onInvalidated = listener }

    /** 同步读取内存中的 access（未加载时为 null）。 */
    fun accessNow(): String? = access

    suspend fun accessToken(): String? =
        context.sessionDataStore.data.first()[ACCESS].also { access = it }

    suspend fun refreshToken(): String? = context.sessionDataStore.data.first()[REFRESH]

    suspend fun save(pair: TokenPair) = saveTokens(pair.accessToken, pair.refreshToken)

    suspend fun saveTokens(accessToken: String, refreshToken: String) {
        context.sessionDataStore.edit { p ->
            p[ACCESS] = accessToken
            p[REFRESH] = refreshToken
        }
        access = accessToken
    }

    /** 清除会话并通知监听者（例如续期失败后登出）。 */
    suspend fun clear() {
        context.sessionDataStore.edit { it.clear() }
        access = null
        onInvalidated?.invoke()
    }

    suspend fun isLoggedIn(): Boolean = !accessToken().isNullOrBlank()

    private companion object {
        val ACCESS = stringPreferencesKey("access")
        val REFRESH = stringPreferencesKey("refresh")
    }
}
