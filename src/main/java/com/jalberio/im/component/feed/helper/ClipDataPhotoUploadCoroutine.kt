/*
 * Sends every item of a multi-select ClipData as a photo for activity.mode. Items are sent one by
 * one, starting from the last index. An item whose URI cannot be resolved to a path is still sent,
 * with an empty path.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import android.content.ClipData
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.library.qrcode.zxing.data.PhotoData

class ClipDataPhotoUploadCoroutine(
    private val clipData: ClipData,
    private val helper: FeedNewPostInitHelper,
    private val activity: FeedNewPostActivity,
) {

    fun run() {
        if (AppStatusManager.isProcessKilled()) return

        // 从最后一项开始逐个发送多选的照片
        try {
            // An itemCount of 0 gives the empty range -1 downTo 0, so nothing is sent.
            for (i in (clipData.itemCount - 1) downTo 0) {
                val item = clipData.getItemAt(i)
                val uri = item.uri
                val photoData = PhotoData(uri, FileCacheManager.getUriFilePath(helper.activity, uri) ?: "")
                MessageRepository.sendPhoto(activity.mode, photoData)
            }
        } catch (e: Exception) {
            // An exception on one item stops the loop: items already sent stay sent, and lower
            // indices are skipped.
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
