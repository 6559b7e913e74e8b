/*
 * Defines the app's brand and text colors, builds a light and a dark Material 3 color scheme from
 * them, and sets a custom type scale. WorkbenchTheme then applies these to a Compose content tree.
 * The Brand colors are public, so the label maps in the ui package read them directly rather than
 * through MaterialTheme. On each composition the scheme is picked from darkTheme, while the
 * typography is the same in both modes.
 */
package com.example.workbench.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * These public constants are usable outside MaterialTheme. The light scheme and the label colors
 * reference them by value.
 */
val BrandTeal = Color(0xFF0F766E)
val BrandTealDark = Color(0xFF115E59)
val BrandSky = Color(0xFF0EA5E9)
val BrandEmerald = Color(0xFF10B981)
val BrandAmber = Color(0xFFF59E0B)
val BrandRose = Color(0xFFEC4899)
val BrandIndigo = Color(0xFF4F46E5)

val TextPrimary = Color(0xFF101828)
val TextSecondary = Color(0xFF475467)
val SurfaceTint = Color(0xFFF8F9FC)
val Hairline = Color(0xFFEAECF0)

/**
 * The light scheme uses teal as primary, sky as secondary and emerald as tertiary. outline and
 * outlineVariant share the same Hairline color.
 */
private val LightColors = lightColorScheme(
    primary = BrandTeal,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFCCFBF1),
    onPrimaryContainer = Color(0xFF134E4A),
    secondary = BrandSky,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE0F2FE),
    onSecondaryContainer = Color(0xFF075985),
    tertiary = BrandEmerald,
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFD1FAE5),
    onTertiaryContainer = Color(0xFF065F46),
    background = Color.White,
    onBackground = TextPrimary,
    surface = Color.White,
    onSurface = TextPrimary,
    surfaceVariant = SurfaceTint,
    onSurfaceVariant = TextSecondary,
    error = Color(0xFFD92D20),
    onError = Color.White,
    outline = Hairline,
    outlineVariant = Hairline,
)

/**
 * The dark scheme uses its own literal colors instead of the Brand constants. It leaves the
 * secondary and tertiary containers and the error roles unset, so those keep the darkColorScheme
 * defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF5EEAD4),
    onPrimary = Color(0xFF042F2E),
    primaryContainer = Color(0xFF134E4A),
    onPrimaryContainer = Color(0xFFCCFBF1),
    secondary = Color(0xFF7DD3FC),
    onSecondary = Color(0xFF082F49),
    tertiary = Color(0xFF6EE7B7),
    onTertiary = Color(0xFF022C22),
    background = Color(0xFF0F1115),
    onBackground = Color(0xFFE6E8EC),
    surface = Color(0xFF171A1F),
    onSurface = Color(0xFFE6E8EC),
    surfaceVariant = Color(0xFF1F232A),
    onSurfaceVariant = Color(0xFFB3B8C2),
    outline = Color(0xFF2A2F38),
    outlineVariant = Color(0xFF2A2F38),
)

/**
 * Only the listed styles are overridden, and none sets a fontFamily. The display, headline large
 * and medium, and title styles not listed keep the Typography defaults.
 */
private val AppTypography = Typography(
    headlineSmall = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold, lineHeight = 32.sp),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp),
    titleMedium = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp),
    titleSmall = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium, lineHeight = 22.sp),
    bodyLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, lineHeight = 22.sp),
    bodySmall = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp),
    labelLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp),
    labelMedium = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp),
    labelSmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp),
)

@Composable
fun WorkbenchTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // When darkTheme is not passed, its default is isSystemInDarkTheme(), read during composition.
    // A recomposition after a system mode change therefore swaps the color scheme.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = AppTypography,
        content = content,
    )
}
