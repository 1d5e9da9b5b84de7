package com.jalberio.im.component.commonui

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.res2.ColorIds
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.isAtLeastR
import com.jalberio.im.core.BaseActivity
import statusbar.StatusBarUtils

object StatusBarCompatHelper {

    fun setStatusCompat(
        activity: BaseActivity,
        color: Int = ThemeUtils.getColor(ColorIds.status_bg_color)
    ) {
        // On R and newer the decor view is padded by the system bar insets, and color fills that
        // area behind the bars.
        if (isAtLeastR()) {
            val window = activity.window
            val contentLayout = window.decorView.findViewById<View>(android.R.id.content)

            window.decorView.setOnApplyWindowInsetsListener { view, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsets.Type.systemBars())
                view.setBackgroundColor(color)
                // The left and top padding are the content view's current offsets plus the insets;
                // the right and bottom padding are the insets. With a
                // 0-offset content view and a 24 px status bar, the top padding is 24.
                view.setPadding(
                    contentLayout.left + insets.left,
                    contentLayout.top + insets.top,
                    insets.right,
                    insets.bottom
                )
                // The insets are returned unconsumed so child views still receive them.
                windowInsets
            }

            val via = WindowInsetsControllerCompat(window, window.decorView)
            // Dark status bar icons are used in light mode so they stay readable on a light bar.
            if (ThemeUtils.isDarkMode()) {
                via.isAppearanceLightStatusBars = false
            } else {
                via.isAppearanceLightStatusBars = true
            }
        } else {
            // Below R the given color is applied, with light-bar styling when not in dark
            // mode.
            StatusBarUtils.setStatusBarColor(activity, color, !ThemeUtils.isDarkMode())
        }
    }
}
