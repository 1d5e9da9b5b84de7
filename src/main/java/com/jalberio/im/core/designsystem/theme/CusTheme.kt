/*
 * Picks a light or dark app palette from an explicit argument or the stored theme preference, and
 * exposes it to Compose content through composition locals. CusAppTheme reads
 * CusThemePreferenceManager.themeFlow as state and resolves a dark flag. It then nests providers
 * for the flag, the CusAppColors palette, a MaterialTheme built by debugColors, and text selection
 * colors. After each composition it also pushes the choice to the window's system bars and to
 * AppCompat's default night mode, while AppTheme reads the provided palette and flag back.
 */
package com.jalberio.im.core.designsystem.theme

import android.app.Activity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.accompanist.systemuicontroller.rememberSystemUiController

// When set, the light palette is used regardless of the requested theme.
private var debugForceLight = false

/**
 * Names ending in a hex code do not promise that color: alphaCC000000 holds WhiteFFFFFF here and
 * Gray1A1A1A in the dark palette, so check the assigned constant before reusing a slot.
 */
private val LightColorPalette = CusAppColors(
  bgColor = Color.Transparent,
  dialogBgColor = WhiteFAFAFA,
  popMenuBgColor = WhiteFFFFFF,
  mainTextColor = Blue1F2241,
  subTextColor = WhiteFFFFFF,
  linkColor = WhiteFFFFFF,
  highlightCursor = Black1F2021,
  gray808083 = Gray808083,
  grayC4C4C4 = GrayC4C4C4,
  grayColorMain = Gray808083,
  primaryColor = Green149D52,
  lightPrimary = Green30EBA8,
  grey707174 =  Gray707174,
  dividerColor = Neutral0,
  bubbleBgR = Ocean11,
  bubbleBgL = Blue2A2E31,
  subTextC2 = Gray808083,
  subTextLightColor = GrayD5D5D5,
  subTextLightColorC33 = GrayB8BBC6,
  subTextLightColorEEE = GrayB8BBC6,
  secondBlackTextColor =  Black1F2021,
  subTextGray = Gray2F2F2F,
  grayTextLightColor = Gray6D6D6D,
  alphaCC000000 = WhiteFFFFFF,
  grayF7F7F6 = GrayF7F7F7,
  grayF6F8FB = BlueF6F8FB,
  grayE4E7EC = WhiteE4E7EC,
  emptyTextLightColor = Gray2A2A2A,
  emptyTextColor =  WhiteE4E7EC,
  mainTextLightColor = WhiteFFFFFF,
  mainTextLightC4C4C4 = Gray808083,
  mainTextLightC2C2C2 = GrayF2F2F2,
  mainTextLightC2C2C2_2 = Green149D52,
  grayC4C4C4CF = GrayC4C4C4.copy(alpha = 0.85f),
  emptyTextR = Ocean3,
  emptyTextB = Neutral4,
  hint4D4D4D = FunctionalGrey,
  homeBottomColor =  Black1F2021,
  homeBasicsColor = GrayC4C4C4,
  homeBottomSelectedColor = GrayBEBEBE,
  homeCalendarBgColor = Neutral0,
  probationBgColor = Neutral1,
  highlightColorF31629 = RedF31629,
  highlightColorEB4D3D = RedEB4D3D,
  errorColor = FunctionalRed,
  orangeFFAB1C = OrangeFFAB1C,
  isDark = false,
  discountSelectedTextColor = GrayF2F2F2,
  greyE9EDFC = BlueBAD3FB,
  greyC4C4C4_80 = Gray808083,
  grey82888E = GrayB3B3B3,
  membershipDeCard = WhiteF5F7FC,
  membershipVipCardColor1 = Blue2E7CFA,
  membershipVipCardColor2 = Blue2A2E31,
  grayBBMainTextColor = GrayBEBEBE,
  mainTextLightColor1 = Blue2A2E31,
    calendarSelectedBgColor = Black000000.copy(alpha = 0.3f),
  dialogContentColor = Blue2A2E31,
  greyD5D5D5 = GrayD5D5D5,
  calendarCancelBgColor = Black000000,
  calendarSelectedTextColor = WhiteFFFFFF,
  bubbleBgRed = RedFFE3E6,
  calendarHighlightColor = Blue514ADE,
  mainTextColorDeep = Blue1C122C,
)

/**
 * Some slots, such as primaryColor, lightPrimary, both highlight reds and calendarCancelBgColor,
 * hold the same constant in both palettes, so changing that constant changes both themes.
 */
private val DarkColorPalette = CusAppColors(
  bgColor = Color.Transparent,
  dialogBgColor = Black0F0E13,
  popMenuBgColor =  Black1A1A1A,
  mainTextColor = Green30EBA8,
  subTextColor = Blue2A2E31,
  linkColor =  WhiteFFFFFF,
  highlightCursor = WhiteEEEEEE,
  gray808083 = WhiteD9D9D9,
  grayC4C4C4 = Gray72767A,
  grayColorMain = Gray808083,
  primaryColor = Green149D52,
  lightPrimary = Green30EBA8,
  grey707174 =  Gray72767A,
  dividerColor = Neutral7,
  bubbleBgR = Ocean2,
  bubbleBgL = Green30EBA8,
  subTextC2 = Gray808083,
  subTextLightColor = Gray4C4D4E,
  subTextLightColorC33 = GrayB8BBC6,
  subTextLightColorEEE = Gray72767A,
  secondBlackTextColor =  WhiteD9D9D9,
  subTextGray = Gray2F2F2F,
  grayTextLightColor = Gray6D6D6D,
  alphaCC000000 = Gray1A1A1A,
  grayF7F7F6 = Gray232323,
  grayF6F8FB = Gray232323,
  grayE4E7EC = Gray232323,
  emptyTextLightColor = Gray2A2A2A,
  emptyTextColor =  Gray333333,
  mainTextLightColor = Gray2A2A2A,
  mainTextLightC4C4C4 = GrayBEBEBE,
  mainTextLightC2C2C2 = Gray38393D,
  mainTextLightC2C2C2_2 = Green30EBA8,
  grayC4C4C4CF = Gray38393D,
  emptyTextR = Ocean2,
  emptyTextB = Neutral3,
  hint4D4D4D = FunctionalDarkGrey,
  homeBottomColor = GrayBEBEBE,
  homeBasicsColor = Gray72767A,
  homeBottomSelectedColor = Gray72767A,
  homeCalendarBgColor = Neutral7,
  probationBgColor = Neutral6,
  highlightColorF31629 = RedF31629,
  highlightColorEB4D3D = RedEB4D3D,
  errorColor = FunctionalRedDark,
  orangeFFAB1C = OrangeFFAB1C,
  isDark = true,
  discountSelectedTextColor = Gray38393D,
  greyE9EDFC = Gray566370,
  greyC4C4C4_80 = Green30EBA8,
  grey82888E = Gray72767A,
  membershipDeCard = Black1A1A1A,
  membershipVipCardColor1 = Blue2E7CFA,
  membershipVipCardColor2 = GrayBEBEBE,
  grayBBMainTextColor = GrayBEBEBE,
  mainTextLightColor1 = WhiteD9D9D9,
    calendarSelectedBgColor = WhiteFFFFFF.copy(alpha = 0.3f),
  dialogContentColor = Green30EBA8,
  greyD5D5D5 = Gray72767A,
  calendarCancelBgColor = Black000000,
  calendarSelectedTextColor = WhiteFFFFFF,
  bubbleBgRed = RedFFE3E6,
  calendarHighlightColor = Blue514ADE,
  mainTextColorDeep = Blue1C122C,
)

/**
 * Has no usable default: reading it outside a provider throws via error(), so AppTheme.colors
 * fails instead of falling back to a palette. Being static, a new provided value recomposes the
 * whole subtree rather than only its readers.
 */
internal val LocalCusAppColors = staticCompositionLocalOf<CusAppColors> {
    error("No CusAppColorPalette provided")
}

/**
 * Unlike the colors local this defaults to false, so AppTheme.isDarkTheme outside CusAppTheme
 * reports light instead of throwing.
 */
val LocalCusIsDarkTheme = staticCompositionLocalOf<Boolean> { false }

@Composable
fun CusAppTheme(
    darkTheme: Boolean? = null,
    content: @Composable () -> Unit
) {
    val preferenceFlow = CusThemePreferenceManager.themeFlow
    // Starts from the flow's current value, so the first frame already follows the stored
    // preference.
    val preferenceState = preferenceFlow.collectAsState()

    // An explicit darkTheme argument wins and only null falls through to the stored preference.
    // For example, null with preference Light gives false even on a device in dark mode.
    var useDarkTheme = when (darkTheme) {
        true -> true
        false -> false
        // Used as an expression, this when must cover every CusThemePreference value, so adding a
        // value needs a branch here and in the night-mode mapping below.
        null -> when (preferenceState.value) {
            CusThemePreference.Dark -> true
            CusThemePreference.Light -> false
            CusThemePreference.System -> isSystemInDarkTheme()
        }
    }

    if (debugForceLight) {
        useDarkTheme = false
    }
    val appColorPalette = if (useDarkTheme) DarkColorPalette else LightColorPalette
    // Handles use the cursor color as is and the selection background uses it at half opacity,
    // e.g. Black1F2021 at alpha 0.5 in the light palette.
    val localTextSelectionColors = TextSelectionColors(
        handleColor = appColorPalette.highlightCursor,
        backgroundColor = appColorPalette.highlightCursor.copy(alpha = 0.5f)
    )

    // Sync window appearance with the theme:
    val view = LocalView.current
    val systemUiController = rememberSystemUiController()

    // Skipped in edit mode (layout previews), so no window or AppCompat state is touched there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition of this function, so bar colors and
        // night mode are reapplied whenever useDarkTheme or the preference changes.
        SideEffect {
            // A context that is not itself an Activity, such as a wrapped context, yields null and
            // the bar styling is skipped, while the night-mode call below still runs.
            val window = (view.context as? Activity)?.window
            if (window != null) {
                WindowInsetsControllerCompat(window, view).apply {
                    isAppearanceLightStatusBars = !useDarkTheme
                }
                // Colors both status and navigation bars: opaque 0xFF121212 with light icons when
                // dark, opaque white with dark icons otherwise.
                systemUiController.setSystemBarsColor(
                    color = Color(if (useDarkTheme) 0xFF121212 else 0xFFFFFFFF),
                    darkIcons = !useDarkTheme
                )
            }

            // Keep the AppCompat night mode in line with the stored preference
            val mode = when (preferenceState.value) {
                CusThemePreference.Dark -> AppCompatDelegate.MODE_NIGHT_YES
                CusThemePreference.Light -> AppCompatDelegate.MODE_NIGHT_NO
                CusThemePreference.System -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }

            // The mode follows the stored preference, not useDarkTheme, so an explicit darkTheme
            // argument leaves AppCompat's night mode unchanged. The setting is process-wide and
            // can recreate running AppCompat activities when it changes.
            AppCompatDelegate.setDefaultNightMode(mode)
        }
    }

    // The selection colors are provided inside MaterialTheme so they override the selection colors
    // MaterialTheme itself provides.
    CompositionLocalProvider(LocalCusIsDarkTheme provides useDarkTheme) {
        ProvideCusAppColors(
            colors = appColorPalette,
        ) {
            // Every Material color slot is magenta, so Material components that read
            // MaterialTheme.colorScheme instead of AppTheme.colors render in magenta.
            MaterialTheme(
                colorScheme = debugColors(useDarkTheme),
            ) {
                CompositionLocalProvider(
                    LocalTextSelectionColors provides localTextSelectionColors,
                    content = content
                )
            }
        }
    }
}

/**
 * Lets a subtree use any CusAppColors. It leaves LocalCusIsDarkTheme alone, so
 * AppTheme.isDarkTheme can disagree with the palette's own isDark.
 */
@Composable
fun ProvideCusAppColors(
    colors: CusAppColors,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalCusAppColors provides colors,
        content = content
    )
}

/**
 * Builds a [ColorScheme] with every slot set to [debugColor].
 */
fun debugColors(darkTheme: Boolean, debugColor: Color = Color.Magenta) = ColorScheme(
    primary = debugColor,
    onPrimary = debugColor,
    primaryContainer = debugColor,
    onPrimaryContainer = debugColor,
    inversePrimary = debugColor,
    secondary = debugColor,
    onSecondary = debugColor,
    secondaryContainer = debugColor,
    onSecondaryContainer = debugColor,
    tertiary = debugColor,
    onTertiary = debugColor,
    tertiaryContainer = debugColor,
    onTertiaryContainer = debugColor,
    background = debugColor,
    onBackground = debugColor,
    surface = debugColor,
    onSurface = debugColor,
    surfaceVariant = debugColor,
    onSurfaceVariant = debugColor,
    surfaceTint = debugColor,
    inverseSurface = debugColor,
    inverseOnSurface = debugColor,
    error = debugColor,
    onError = debugColor,
    errorContainer = debugColor,
    onErrorContainer = debugColor,
    outline = debugColor,
    outlineVariant = debugColor,
    scrim = debugColor,
)


/**
 * Helper singleton object providing easy access to current theme state
 */
object AppTheme {
  // Only reads the local, so calling it outside CusAppTheme or ProvideCusAppColors throws the
  // error above.
  val colors: CusAppColors
    @Composable
    @ReadOnlyComposable
    get() = LocalCusAppColors.current

  /**
   * Returns whether the current theme is dark or light
   */
  val isDarkTheme: Boolean
    @Composable
    @ReadOnlyComposable
    get() = LocalCusIsDarkTheme.current
}
