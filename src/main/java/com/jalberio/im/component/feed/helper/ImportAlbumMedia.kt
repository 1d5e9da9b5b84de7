/*
 * Resolves one chosen album item to a local file path through FileCacheManager. It then either
 * passes that path to RealPathHandler on the main dispatcher or, when TransferUtils.isMlt flags
 * the file size, shows a refusal toast after a short delay. Nothing happens if AppStatusManager
 * reports the process as killed.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.utils.extension.getActivity
import logging.Logger
import android.net.Uri
import app.res2.StringResourceIds
import com.jalberio.im.component.album.entity.LocalMedia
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

suspend fun importAlbumMedia(
    list: List<LocalMedia>,
    index: Int,
    helper: FeedNewPostInitHelper,
    feedNewPostActivity: FeedNewPostActivity,
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        // An index outside the list throws here, and the catch below logs it instead of
        // propagating it.
        val selectItem = list[index]
        val uri = selectItem.path
        if (uri.isNullOrEmpty()) {
            return
        }
        val start = System.currentTimeMillis()
        Logger.d("time consuming message album copy sandbox start")
        // A null or empty copy result yields no path and stops here.
        var srcFilePath = FileCacheManager.getUriFilePath(
            helper.activity, Uri.parse(selectItem.path)
        ) ?: ""
        if (srcFilePath.isEmpty()) {
            return
        }
        Logger.d("new post photo chosen, path:[$srcFilePath]")
        val fileSize = File(srcFilePath).length()
        // isMlt is judged on the byte length of the resolved local file, not on any size taken
        // from the album entry.
        val isMlt = TransferUtils.isMlt(fileSize)

        if (!isMlt) {
            // 未超出大小限制，切换到主线程处理
            withContext(Dispatchers.Main) {
                RealPathHandler(srcFilePath, feedNewPostActivity).run()
            }
            return
        } else {
            // 大于mlt大小，显示禁止提示
            if (WmApp.isPermissionPending) {
                delay(500)
                showToast(
                    String.format(
                        feedNewPostActivity.getString(StringResourceIds.FILE_TOO_LARGE_PROMPT), helper.formatSize(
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
        // A null exception message is logged as an empty string, and the function returns
        // normally.
        Logger.f(e.message ?: "")
        return
    }
}
