/*
 * Hides activity.overlap when activity.mode is above 0. For a mode of 0 or below, the view's
 * visibility is left untouched.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.setVisibleIf

/**
 * 当前模式大于 0 时隐藏遮罩视图。
 */
class FromOverlapVisibility(
    private val activity: FeedNewPostActivity,
) {

    fun run() {
        if (AppStatusManager.isProcessKilled()) return

        try {
            if (activity.mode > 0) {
                // This only ever hides the view; nothing here makes it visible again.
                setVisibleIf(activity.overlap, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
