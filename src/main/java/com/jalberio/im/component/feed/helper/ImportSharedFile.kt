/*
 * Resolves a shared content Uri to a local file path and hands it to the init helper's
 * handleSelectedPath on the main dispatcher. It does not hand the path on if the file is empty or
 * if TransferUtils.isMlt flags its size. A killed process stops it before any resolving, and
 * exceptions are caught and logged without being rethrown.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.utils.extension.getActivity
import logging.Logger
import android.net.Uri
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.showToastRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.File

suspend fun importSharedFile(
    helper: FeedNewPostInitHelper,
    uri: Uri,
    feedNewPostActivity: FeedNewPostActivity,
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // 将文件复制到沙盒目录
        var srcFilePath = FileCacheManager.getUriFilePath(
            helper.activity, uri
        )
        // Only this failure path hides the loading indicator, switching to the main dispatcher to
        // do so. The empty-file and size branches below return without calling hideLoading.
        if (srcFilePath.isNullOrEmpty()) {
            withContext(Dispatchers.Main) { feedNewPostActivity.hideLoading() }
            return
        }
        val fileSize = File(srcFilePath).length()
        // A zero-byte file is refused with a toast that names the file by its last path segment.
        if (fileSize == 0L) {
            // 选中的是空文件
            showToast(
                String.format(
                    feedNewPostActivity.getString(StringResourceIds.SEND_EMPTY_FILE_TOAST),
                    FileCacheManager.getLastPathSegment(srcFilePath)
                )
            )
            return
        }
        val isMlt = TransferUtils.isMlt(fileSize)
        if (!isMlt) {
            // 未超出大小限制，切换到主线程处理
            withContext(Dispatchers.Main) {
                feedNewPostActivity.initHelper.handleSelectedPath(srcFilePath)
            }
            return
        } else {
            // 大于mlt大小，显示禁止提示
            if (WmApp.isPermissionPending) {
                delay(500)
                showToast(
                    String.format(
                        feedNewPostActivity.getString(StringResourceIds.FILE_TOO_LARGE_PROMPT),
                        helper.formatSize(
                            UniverseCommunityRepository.instance.getCommunityFeedLimit(feedNewPostActivity.mode)
                        )
                    )
                )
            } else {
                delay(500)
                showToastRes(StringResourceIds.LRS_OFF_REMINDER)
            }
        }
        return

    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
