/*
 * Decodes the image at the given path in the caller's coroutine context, then passes the bitmap to
 * applyMusicOnMain on the main thread.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.decodeBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setMusicBitmap(path: String, activity: FeedNewPostActivity, helper: FeedNewPostInitHelper) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // Decoding happens before the dispatcher switch, so a decode failure is caught below and
        // applyMusicOnMain is not called.
        val bitmap = path.decodeBitmap()
        withContext(Dispatchers.Main) {
            applyMusicOnMain(activity, path, helper, bitmap)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
