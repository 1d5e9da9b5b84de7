/*
 * Pixel helpers that read from the context's display metrics.
 */
package com.jalberio.im.component.commonui.pop

import android.content.Context
import android.graphics.Point

object DisplayUtil {

    fun dip2px(context: Context, dipValue: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5, which becomes 5.
        return (dipValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun getScreenMetrics(context: Context): Point = context.resources.displayMetrics.let {
        Point(it.widthPixels, it.heightPixels)
    }
}
