/*
 * Exposes the current theme colors and text styles from composition locals, so composables read
 * both through one object.
 */
package com.jalberio.im.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object CusAppTheme {
    val colors: CusAppColors
        @Composable
        get() = LocalCusAppColors.current

    val textStyle: CusTextStyle
        @Composable
        @ReadOnlyComposable
        get() = LocalTextStyles.current

}
