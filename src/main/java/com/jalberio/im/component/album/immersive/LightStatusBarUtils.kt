package com.jalberio.im.component.album.immersive

import android.app.Activity
import android.view.View
import android.view.WindowManager

object LightStatusBarUtils {
    /**
     * Dark status-bar icons when [dark] is true. [isMarginStatusBar] false lays the content under the
     * status bar, [isTransStatusBar] makes the bar see-through, [isDarkStatusBarBlack] is taken for the caller's form.
     */
    @JvmStatic
    fun setLightStatusBar(
        activity: Activity?,
        isMarginStatusBar: Boolean,
        isTransStatusBar: Boolean,
        isDarkStatusBarBlack: Boolean,
        dark: Boolean
    ) {
        val window = activity?.window ?: return
        val decor = window.decorView
        var flags = decor.systemUiVisibility
        if (isTransStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (!isMarginStatusBar) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        flags = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decor.systemUiVisibility = flags
    }
}
