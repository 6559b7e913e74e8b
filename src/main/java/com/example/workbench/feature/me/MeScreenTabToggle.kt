/*
 * Makes a callback that stores a tab module's visibility through AppGraph.tabs.
 */
package com.example.workbench.feature.me

import com.example.workbench.core.AppGraph
import com.example.workbench.core.store.TabConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each call launches its own coroutine in the given scope and returns immediately.
 */
private fun tabToggle(scope: CoroutineScope, module: TabConfig.Module): (Boolean) -> Unit = { visible ->
    scope.launch { AppGraph.tabs.set(module, visible) }
}
