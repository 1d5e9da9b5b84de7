/*
 * Bundles the app colours into one value handed through the Compose theme. Every constructor field
 * is a Color except isDark, and the getters at the end rename some fields by role. As a data
 * class, two palettes with equal fields are equal, and @Immutable tells Compose that none of these
 * values changes after construction.
 */
package com.jalberio.im.core.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The app palette that CusAppTheme provides; LightColorPalette and DarkColorPalette fill every field.
 */
@Immutable
data class CusAppColors(
    val bgColor: Color,
    val dialogBgColor: Color,
    val popMenuBgColor: Color,
    val mainTextColor: Color,
    val subTextColor: Color,
    val linkColor: Color,
    val highlightCursor: Color,
    val gray808083: Color,
    val grayC4C4C4: Color,
    val grayColorMain: Color,
    val primaryColor: Color,
    val lightPrimary: Color,
    val grey707174: Color,
    val dividerColor: Color,
    val bubbleBgR: Color,
    val bubbleBgL: Color,
    val subTextC2: Color,
    val subTextLightColor: Color,
    val subTextLightColorC33: Color,
    val subTextLightColorEEE: Color,
    val secondBlackTextColor: Color,
    val subTextGray: Color,
    val grayTextLightColor: Color,
    val alphaCC000000: Color,
    val grayF7F7F6: Color,
    val grayF6F8FB: Color,
    val grayE4E7EC: Color,
    val emptyTextLightColor: Color,
    val emptyTextColor: Color,
    val mainTextLightColor: Color,
    val mainTextLightC4C4C4: Color,
    val mainTextLightC2C2C2: Color,
    val mainTextLightC2C2C2_2: Color,
    val grayC4C4C4CF: Color,
    val emptyTextR: Color,
    val emptyTextB: Color,
    val hint4D4D4D: Color,
    val homeBottomColor: Color,
    val homeBasicsColor: Color,
    val homeBottomSelectedColor: Color,
    val homeCalendarBgColor: Color,
    val probationBgColor: Color,
    val highlightColorF31629: Color,
    val highlightColorEB4D3D: Color,
    val errorColor: Color,
    val orangeFFAB1C: Color,
    val isDark: Boolean,
    val discountSelectedTextColor: Color,
    val greyE9EDFC: Color,
    val greyC4C4C4_80: Color,
    val grey82888E: Color,
    val membershipDeCard: Color,
    val membershipVipCardColor1: Color,
    val membershipVipCardColor2: Color,
    val grayBBMainTextColor: Color,
    val mainTextLightColor1: Color,
    val calendarSelectedBgColor: Color,
    val dialogContentColor: Color,
    val greyD5D5D5: Color,
    val calendarCancelBgColor: Color,
    val calendarSelectedTextColor: Color,
    val bubbleBgRed: Color,
    val calendarHighlightColor: Color,
    val mainTextColorDeep: Color,
) {
    // Role names read by the sticker screens, taken from the palette fields of the same role.
    val background: Color get() = dialogBgColor
    // Getters declared in the body are computed on each read and are not part of equals, hashCode,
    // copy or the component functions; a copy with a new primaryColor also gives a new brand.
    val brand: Color get() = primaryColor
    val divider1: Color get() = dividerColor
    // textPrimary and mainTextColor are one value, so a palette cannot give them different
    // colours.
    val textPrimary: Color get() = mainTextColor
    // The text colour on buttons is the same value as calendarSelectedTextColor, so changing one
    // changes both.
    val textOnButton: Color get() = calendarSelectedTextColor
    val textStickerPkgName: Color get() = subTextC2
}
