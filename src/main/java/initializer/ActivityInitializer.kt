package initializer

import android.app.Activity
import skin.ResourceColors
import skin.SkinManager

/**
 * Per-activity setup run right after the activity is created: with the skin's window background
 * on, the window takes the theme's background from the skin in use.
 */
object ActivityInitializer {
    @JvmStatic
    fun attach(activity: Activity) {
        if (!SkinManager.getManager().isSkinWindowBackgroundEnable) return
        val a = activity.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
        val resId = try {
            a.getResourceId(0, 0)
        } finally {
            a.recycle()
        }
        if (resId == 0) return
        ResourceColors.getDrawable(activity, resId)?.let { activity.window.setBackgroundDrawable(it) }
    }
}
