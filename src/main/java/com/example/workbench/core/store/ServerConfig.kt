package com.example.workbench.core.store

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal val Context.serverDataStore by preferencesDataStore(name = "wb_servers")

/**
 * 服务器管理。持久化“服务器列表 + 当前选中”到 DataStore。
 *
 * 规范化 [normalize]：补协议、去路径/查询/片段与末尾斜杠。
 *
 * 启动期可调 [loadNow]（runBlocking 首读一次），让内存中的列表与选中项先同步为已存地址。
 */
class ServerConfig(private val context: Context) {

    /** 首次从磁盘加载完成后置 true；之后不再重读。 */
    @Volatile private var loaded = false

    private val _servers = MutableStateFlow<List<String>>(listOf(DEFAULT))
    val servers: StateFlow<List<String>> = _servers.asStateFlow()

    private val _selected = MutableStateFlow(DEFAULT)
    val selected: StateFlow<String> = _selected.asStateFlow()

    /** 同步加载一次。已加载则直接返回避免重复阻塞。 */
    fun loadNow() { if (loaded) return; runBlocking { load() } }

    private suspend fun load() {
        if (loaded) return
        val p = context.serverDataStore.data.first()
        val list = (p[SERVERS] ?: "").lineSequence().mapNotNull { normalize(it) }.distinct().toList()
            .ifEmpty { listOf(DEFAULT) }
        val sel = normalize(p[SELECTED] ?: "")?.takeIf { it in list } ?: list.first()
        _servers.value = list; _selected.value = sel
        loaded = true
    }

    suspend fun select(url: String) {
        val n = normalize(url) ?: return
        if (n !in _servers.value) return
        _selected.value = n
        persist(_servers.value, n)
    }

    /** 添加并选中；normalize 失败返回 null。 */
    suspend fun add(raw: String): String? {
        val n = normalize(raw) ?: return null
        val list = (_servers.value + n).distinct()
        _servers.value = list; _selected.value = n
        persist(list, n)
        return n
    }

    private suspend fun persist(list: List<String>, selected: String) {
        context.serverDataStore.edit { p ->
            p[SERVERS] = list.joinToString("\n")
            p[SELECTED] = selected
        }
    }

    companion object {
        val DEFAULT: String = "http://203.0.113.10:8080"

        /** 规范化为干净的根地址（去路径、查询、片段与末尾斜杠）；非法返回 null。 */
        fun normalize(raw: String): String? {
            val t = raw.trim()
            if (t.isEmpty()) return null
            val withScheme = if (t.indexOf("://") >= 0) t else "http://$t"
            val url = withScheme.toHttpUrlOrNull() ?: return null
            if (url.host.isBlank()) return null
            return url.newBuilder().encodedPath("/").query(null).fragment(null).build()
                .toString().trimEnd('/')
        }

        private val SERVERS = stringPreferencesKey("servers")
        private val SELECTED = stringPreferencesKey("selected")
    }
}
