/*
 * Reads a video's thumbnail and duration in the calling coroutine, then switches to
 * Dispatchers.Main to apply them through applyVideoOnMain, and finally refreshes the send button.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getMediaDuration
import com.jalberio.im.component.utils.extension.getVideoThumbnail
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyVideoOnIo(path: String, helper: FeedNewPostInitHelper, activity: FeedNewPostActivity) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        val thumb = getVideoThumbnail(path)
        val duration = path.getMediaDuration()
        // Without a thumbnail, fall back to a size derived from the screen width
        val photoWidth = thumb?.width ?: (DimensionUtils.getScreenWidth() - 16.dpToPx() - 16.dpToPx() - 16.dpToPx() - 50.dpToPx())
        // Both sides use the same fallback, so a missing thumbnail gives a square box; for
        // example, 1080 px minus 98 dp (294 px at 3x) gives 786 by 786.
        val photoHeight = thumb?.height ?: (DimensionUtils.getScreenWidth() - 16.dpToPx() - 16.dpToPx() - 16.dpToPx() - 50.dpToPx())
        withContext(Dispatchers.Main) {
            applyVideoOnMain(activity, duration, photoWidth, photoHeight, helper, path, thumb)
        }
        // Runs once the Main block returns, and still runs when the UI update fails, because
        // applyVideoOnMain catches its own exceptions.
        helper.refreshSendButton()
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
