/*
 * Supplies one shared composable lambda for lazy list content: a spacer item that puts a fixed 8
 * dp gap wherever a list adds it.
 */
package com.example.workbench.feature.wms

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Because this is an object, lambda1 is built once, on first access, and every caller receives
 * that same instance.
 */
internal object ComposableSingletonsWmsScreenKt {

    /**
     * List item that adds 8 dp of vertical space.
     */
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }
}
