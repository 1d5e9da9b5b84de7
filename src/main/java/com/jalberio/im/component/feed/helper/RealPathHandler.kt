/*
 * Routes a resolved file path to activity.initHelper by file type: images go to setPhoto, videos
 * to performSetVideo and audio to performSetMusic. Exceptions are printed and logged rather than
 * passed to the caller.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FeedFileTypeUtils

class RealPathHandler(
    private val realPath: String,
    private val activity: FeedNewPostActivity,
) {

    fun run() {
        if (AppStatusManager.isProcessKilled()) return

        // 按文件类型分发到对应的处理方法
        try {
            // The checks run in this order and the first match wins. A path that matches none of
            // them is ignored with no message.
            if (FeedFileTypeUtils.isImageFile(realPath)) {
                activity.initHelper.setPhoto(realPath)
            } else if (FeedFileTypeUtils.isVideoFile(realPath)) {
                activity.initHelper.performSetVideo(realPath)
            } else if (FeedFileTypeUtils.isAudioFile(realPath)) {
                activity.initHelper.performSetMusic(realPath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
