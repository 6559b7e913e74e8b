/*
 * Defines the fixed, ordered set of bottom-navigation tabs, each pairing a label and icon with an
 * optional module. visible maps a tab's module to the matching TabFlags boolean, so callers filter
 * the entries through it; tabs without a module pass whatever the flags say.
 */
package com.example.workbench.feature.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.workbench.core.store.TabConfig
import com.example.workbench.core.store.TabFlags

/**
 * Fixed bottom-navigation tabs. The order and set of tabs are static;
 * per-module visibility is supplied by TabFlags.
 *
 * A tab with a non-null [module] is shown only when that module is enabled.
 * Overview, Approvals, and Me are always shown.
 */
enum class Tab(val label: String, val icon: ImageVector, val module: TabConfig.Module?) {
    /**
     * Declaration order is the display order; a null module marks a tab flags never hide.
     */
    OVERVIEW("概览", Icons.Filled.Apps, null),
    TMS("TMS", Icons.Filled.LocalShipping, TabConfig.Module.TMS),
    WMS("WMS", Icons.Filled.Inventory2, TabConfig.Module.WMS),
    OMS("OMS", Icons.Filled.ShoppingCart, TabConfig.Module.OMS),
    APPROVALS("审批", Icons.AutoMirrored.Filled.FactCheck, null),
    ME("我的", Icons.Filled.Person, null);

    /**
     * The when covers null and every module case without else, so adding a Module case stops
     * compilation until it is mapped here.
     */
    fun visible(flags: TabFlags): Boolean = when (module) {
        null -> true
        TabConfig.Module.TMS -> flags.tms
        TabConfig.Module.WMS -> flags.wms
        TabConfig.Module.OMS -> flags.oms
    }
}
