/*
 * Holds three module switches (TMS, WMS, OMS) in a StateFlow and saves them as booleans in the
 * wb_tabs preferences store. loadNow blocks the caller to read the stored values into the flow
 * once; later calls return early. set changes one flag in the flow, then writes the same key.
 */
package com.example.workbench.core.store

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * Provides the wb_tabs preferences DataStore as a Context extension for TabConfig.
 */
internal val Context.tabDataStore by preferencesDataStore(name = "wb_tabs")

/**
 * 可打开/关闭的板块开关（默认全部关闭），持久化在 DataStore 中。
 */
class TabConfig(private val context: Context) {

    /** 三个可配置的板块。label/hint 用于显示。 */
    enum class Module(val label: String, val hint: String) {
        TMS("TMS 运输", "运输订单、车辆与司机"),
        WMS("WMS 仓储", "仓库、库存与出入库"),
        OMS("OMS 订单", "服装款号、多渠道订单"),
    }

    companion object {
        /** 默认值全关。 */
        val DEFAULT = TabFlags()
    }

    private val tmsKey = booleanPreferencesKey("tms")
    private val wmsKey = booleanPreferencesKey("wms")
    private val omsKey = booleanPreferencesKey("oms")

    /**
     * Starts all off until load copies in the stored values.
     */
    private val _enabled = MutableStateFlow(DEFAULT)
    val enabled: StateFlow<TabFlags> = _enabled.asStateFlow()

    @Volatile private var loaded = false

    /** 同步预加载（阻塞读取持久化值）。 */
    fun loadNow() {
        if (loaded) return
        runBlocking { load() }
    }

    /** 挂起版本。 */
    private suspend fun load() {
        if (loaded) return
        // Reads one snapshot of the store; keys never written fall back to false, matching
        // DEFAULT.
        val p: Preferences = context.tabDataStore.data.first()
        _enabled.value = TabFlags(
            tms = p[tmsKey] ?: false,
            wms = p[wmsKey] ?: false,
            oms = p[omsKey] ?: false,
        )
        // Set only after the flow holds stored values, so later loads skip the read.
        loaded = true
    }

    /** 设置某个板块开关并持久化。 */
    suspend fun set(module: Module, value: Boolean) {
        // Copies the current flags so only the chosen module changes, e.g. TMS set true on all-off
        // gives tms=true, wms=false, oms=false.
        val cur = _enabled.value
        _enabled.value = when (module) {
            Module.TMS -> cur.copy(tms = value)
            Module.WMS -> cur.copy(wms = value)
            Module.OMS -> cur.copy(oms = value)
        }
        context.tabDataStore.edit { p ->
            when (module) {
                Module.TMS -> p[tmsKey] = value
                Module.WMS -> p[wmsKey] = value
                Module.OMS -> p[omsKey] = value
            }
        }
    }
}
