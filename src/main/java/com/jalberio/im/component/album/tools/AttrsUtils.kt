package com.jalberio.im.component.album.tools

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object AttrsUtils {
    /** The drawable the theme gives [attr], else [defaultResId]. */
    @JvmStatic
    fun getTypeValueDrawable(context: Context, attr: Int, defaultResId: Int): Drawable? {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            val drawable = array.getDrawable(0)
            return drawable ?: ContextCompat.getDrawable(context, defaultResId)
        } catch (e: Exception) {
            return ContextCompat.getDrawable(context, defaultResId)
        } finally {
            array.recycle()
        }
    }
}
