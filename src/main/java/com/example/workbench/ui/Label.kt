package com.example.workbench.ui

import androidx.compose.ui.graphics.Color

/** 彩色标签。[onColor] 为其上文字色。 */
data class Label(val text: String, val color: Color, val onColor: Color = Color.White)
