package com.jalberio.im.component.utils

import android.content.res.Resources

/**
 * Screen size and dp/px conversions from the display metrics (the members of NetworkStatus, under
 * the name the callers use).
 */
object DimensionUtils {

    val screenWidth: Int
        @JvmName("screenWidth") get() = getScreenWidth()

    val screenHeight: Int
        @JvmName("screenHeight") get() = getScreenHeight()

    /** A large screen has its shorter side at or above 533dp. */
    fun isLargeScreen(): Boolean = Math.min(getScreenWidth(), getScreenHeight()) >= dpToPx(533.0f)

    /** Rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 28. */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun pxToDp(px: Float): Int = (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenWidthPixel(): Int = getScreenWidth()

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
