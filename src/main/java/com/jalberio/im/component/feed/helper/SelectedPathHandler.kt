/*
 * Passes a selected path to activity.initHelper.handleSelectedPath unless the process is reported
 * killed. Any exception it throws is printed and logged instead of reaching the caller.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.AppStatusManager

class SelectedPathHandler(
    private val activity: FeedNewPostActivity,
    private val path: String,
) {

    fun run() {
        if (AppStatusManager.isProcessKilled()) return

        try {
            activity.initHelper.handleSelectedPath(path)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
