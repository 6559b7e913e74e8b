/*
 * Holds one shared composable lambda, so callers reuse the same instance instead of building it on
 * each composition.
 */
package com.example.workbench.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** OutlinedButton 中「取消」按钮的内容。 */
internal object ComposableSingletonsComponentsKt {
    internal val lambda1: @Composable RowScope.() -> Unit = { Text("取消") }
}
