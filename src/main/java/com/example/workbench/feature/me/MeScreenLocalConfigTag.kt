/*
 * Builds a private tag composable for the Me screen, labelled in the theme's primary color.
 */
package com.example.workbench.feature.me

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.example.workbench.ui.Label
import com.example.workbench.ui.WbTag

@Composable
private fun localConfigTag() = WbTag(Label("本机配置", MaterialTheme.colorScheme.primary))
