/*
 * Resolves the intent's data URI to a local file path through FileCacheManager and sends it as a
 * photo via MessageRepository for activity.mode. When TransferUtils.isMlt flags the file size, it
 * sends nothing and instead waits 500 ms, then shows one of two toasts chosen by
 * WmApp.isPermissionPending. Nothing runs once AppStatusManager reports the process killed.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import android.content.Intent
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.showResourceToast
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import app.res2.StringResourceIds
import java.io.File

/**
 * 将相册中选中的照片解析为本地路径后发送；文件过大时延迟片刻再给出提示。
 */
class AlbumPhotoUploadCoroutine(
    private val helper: FeedNewPostInitHelper,
    private val intent: Intent,
    private val activity: FeedNewPostActivity,
) {

    suspend fun run() {
        if (AppStatusManager.isProcessKilled()) return

        try {
            val uri = intent.data!!
            // A null path ends run silently, with nothing sent and no toast shown.
            val path: String = FileCacheManager.getUriFilePath(helper.activity, uri) ?: return
            val photoData = PhotoData(intent.data, path)
            Logger.d("Album photo data:$photoData")

            // File.length returns 0 for a missing file, so such a path reaches isMlt with a size
            // of 0.
            val size = File(path).length()
            val isTooLarge = TransferUtils.isMlt(size)
            if (!isTooLarge) {
                MessageRepository.sendPhoto(activity.mode, photoData)
            } else {
                // 文件过大：延迟 500ms 后，根据当前状态给出不同提示
                if (WmApp.isPermissionPending) {
                    delay(500)
                    val hint = activity.getString(StringResourceIds.FILE_TOO_LARGE_PROMPT)
                    val limitBytes =
                        UniverseCommunityRepository.getCommunityFeedLimit(activity.mode)
                    // The limit from getCommunityFeedLimit is formatted by helper.formatSize and
                    // substituted into the prompt's format placeholder.
                    showToast(String.format(hint, helper.formatSize(limitBytes)))
                } else {
                    delay(500)
                    showResourceToast(StringResourceIds.LRS_OFF_REMINDER)
                }
            }
        } catch (e: Exception) {
            // The CancellationException thrown by delay is rethrown, so a cancelled run
            // reaches the caller as cancelled.
            if (e is CancellationException) throw e
            // Any other exception is printed and logged, including the NullPointerException from
            // !! when intent.data is null. Logger.f receives an empty string when the message is
            // null.
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
