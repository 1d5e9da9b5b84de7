/*
 * Builds the app's text styles. A Manrope font family backs fifteen sized TextStyle values, which
 * are bundled into one CusTextStyle that getDefaultTextStyle returns and LocalTextStyles exposes
 * to composables as their default. A second set of Monospace styles fills seven slots of a
 * Material 3 Typography, and the other slots keep the constructor's defaults. All values are built
 * once when the file loads and are then shared, so every caller gets the same instances.
 */
package com.jalberio.im.core.designsystem.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.jalberio.im.R

/**
 * Compose resolves a requested weight to the nearest bundled file. For example, FontWeight.Thin
 * has no lighter match, so it falls to the Light file.
 */
private val Manrope = FontFamily(Font(R.font.manrope_light, weight = FontWeight.Light),
    Font(R.font.manrope_regular, FontWeight.Normal),
    Font(R.font.manrope_medium, FontWeight.Medium),
    Font(R.font.manrope_semibold, FontWeight.SemiBold),
    Font(R.font.manrope_bold, FontWeight.Bold),
    Font(R.font.manrope_extrabold, FontWeight.ExtraBold),
)

private val Menlo = FontFamily(Font(R.font.menlo_regular,FontWeight.Normal))

/**
 * These styles use the platform monospace family instead of Manrope, and each one sets lineHeight
 * explicitly.
 */
private val bodyLargeStyle = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = FontFamily.Monospace,
    lineHeight = 22.sp
)
private val bodyMediumStyle = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = FontFamily.Monospace,
    lineHeight = 18.sp
)
private val bodySmallStyle = TextStyle(
    fontSize = 12.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = FontFamily.Monospace,
    lineHeight = 16.sp
)
private val headlineSmallStyle = TextStyle(
    fontSize = 18.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = FontFamily.Monospace,
    lineHeight = 24.sp
)
private val titleMediumStyle = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = FontFamily.Monospace,
    lineHeight = 22.sp
)
private val labelMediumStyle = TextStyle(
    fontSize = 13.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = FontFamily.Monospace,
    lineHeight = 18.sp
)
private val labelSmallStyle = TextStyle(
    fontSize = 11.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = FontFamily.Monospace,
    lineHeight = 16.sp
)

private val CusTypography = Typography(
    headlineSmall = headlineSmallStyle,
    titleMedium = titleMediumStyle,
    bodyLarge = bodyLargeStyle,
    bodyMedium = bodyMediumStyle,
    bodySmall = bodySmallStyle,
    labelMedium = labelMediumStyle,
    labelSmall = labelSmallStyle,
)

/**
 * Styles without fontWeight leave it unset. The weight then comes from any style they are merged
 * with, or from the font default, which is the regular Manrope file.
 */
private val defaultStyle1 = TextStyle(
    fontSize = 26.sp,  fontFamily = Manrope
)

private val defaultStyle2 = TextStyle(
    fontSize = 24.sp,  fontFamily = Manrope
)

private val defaultStyle3 = TextStyle(
    fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = Manrope
)

private val defaultStyle4 = TextStyle(
    fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = Manrope
)

private val defaultStyle5 = TextStyle(
    fontSize = 19.sp,  fontFamily = Manrope
)

/**
 * Only this style also fixes letterSpacing and lineHeight; the others keep the defaults for both.
 */
private val defaultStyle6 = TextStyle(
    fontSize = 18.sp, fontWeight = FontWeight.Medium, fontFamily = Manrope,letterSpacing = 0.1.sp, lineHeight = 24.sp
)

private val defaultStyle7 = TextStyle(
    fontSize = 17.sp, fontWeight = FontWeight.Medium, fontFamily = Manrope
)

private val defaultStyle8 = TextStyle(
    fontSize = 18.sp,  fontFamily = Manrope
)

private val defaultStyle9 = TextStyle(
    fontSize = 16.sp,  fontFamily = Manrope
)

private val defaultStyle10 = TextStyle(
    fontSize = 15.sp,  fontFamily = Manrope
)

private val defaultStyle11 = TextStyle(
    fontSize = 14.sp,  fontFamily = Manrope
)

private val defaultStyle12 = TextStyle(
    fontSize = 13.sp,  fontFamily = Manrope
)

private val defaultStyle13 = TextStyle(
    fontSize = 12.sp,  fontFamily = Manrope
)

private val defaultStyle14 = TextStyle(
    fontSize = 11.sp,  fontFamily = Manrope
)

private val defaultStyle15 = TextStyle(
    fontSize = 10.sp,  fontFamily = Manrope
)


/**
 * Most names carry the size in sp, for example bodySmall13 maps to the 13 sp style. titlePage700
 * gets the Bold style, whose weight value is 700.
 */
private val defaultTextStyle = CusTextStyle(
    title26 = defaultStyle1,
    title24 = defaultStyle2,
    titlePage700 = defaultStyle3,
    titlePage = defaultStyle4,
    titleLarge = defaultStyle5,
    titleMedium = defaultStyle6,
    titleSmall = defaultStyle7,
    body18= defaultStyle8,
    bodyUltra16 = defaultStyle9,
    bodyLarge15 = defaultStyle10,
    body14 = defaultStyle11,
    bodySmall13 = defaultStyle12,
    bodyTiny12 = defaultStyle13,
    bodyUltraTiny11 = defaultStyle14,
    bodyMinimum10 =defaultStyle15
)

/**
 * Returns the one shared instance and does not build a new one per call, so identity comparisons
 * between calls hold.
 */
fun getDefaultTextStyle(): CusTextStyle {
    return defaultTextStyle
}

/**
 * Reads of a static local are not tracked, so providing a different value recomposes the whole
 * subtree under the provider. Without a provider, composables get this default set.
 */
val LocalTextStyles = staticCompositionLocalOf { getDefaultTextStyle() }
