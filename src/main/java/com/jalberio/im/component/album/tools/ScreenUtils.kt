package com.jalberio.im.component.album.tools

import android.content.Context

object ScreenUtils {
    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
