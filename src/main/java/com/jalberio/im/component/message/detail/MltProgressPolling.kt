/*
 * Polls download info by hash every 500 ms, stores each valid result in message.mltInfo, and runs
 * updateMltProgress on the main dispatcher. A null result or one with zero total size is skipped,
 * and polling continues.
 */
package com.jalberio.im.component.message.detail

import logging.Logger
import com.jalberio.im.component.message.detail.updateMltProgress as applyMltProgress
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun FileDetailFragment.pollMltProgress(imageHash: String) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        var fetchDownLoadInfoFlag = true
        while (fetchDownLoadInfoFlag) {
            val downloadInfo = DownloadRepository.fetchDownloadInfoByHash(imageHash)
            if (downloadInfo != null && downloadInfo.totalSize != 0L) {
                // The flag is read before the update runs. The loop stops only on a valid fetch
                // made after refreshDoneFileDetail is already true, and that fetch is still
                // applied.
                fetchDownLoadInfoFlag = !message!!.refreshDoneFileDetail
                message?.mltInfo = downloadInfo
                withContext(Dispatchers.Main) { applyMltProgress() }
            }
            // The pause runs on every pass, including the last one before the loop exits.
            delay(500)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
