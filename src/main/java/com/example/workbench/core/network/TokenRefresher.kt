package com.example.workbench.core.network

/** token 续期器：401 时调用以刷新 access。 */
interface TokenRefresher {
    /** 返回刷新后的新 access token；刷新失败时返回 null。 */
    suspend fun refresh(): String?
}
