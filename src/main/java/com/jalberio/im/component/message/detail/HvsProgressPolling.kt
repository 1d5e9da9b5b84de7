/*
 * Polls the offload download for a message once per second and hands each reading to
 * applyHvsProgress, which turns it into a state code and UI update. Progress goes from the
 * repository into message.downloadState, and then into the fragment's views. The loop ends when
 * applyHvsProgress marks the message completed, the app becomes invalid, or isHvsFinished reports
 * done. Any exception is printed and logged, and it ends polling.
 */
package com.jalberio.im.component.message.detail

import Peers.DownloadPriority
import logging.Logger
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.ContentFileDownloadStateData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.isHvsFinished
import com.jalberio.im.component.utils.extension.setVisibleIf
import kotlinx.coroutines.delay
import java.io.File

internal suspend fun FileDetailFragment.pollHvsProgress(key: String, tempFile: File) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        if (message!!.downloadState == null) {
            // This seeds a default state because applyHvsProgress returns early when downloadState
            // is null and would never update the views.
            message!!.downloadState = ContentFileDownloadStateData(0, -1, 2)
        }
        // State 10 marks a finished download.
        if (message!!.downloadState!!.state == 10) {
            tips.post { tips.setVisibleIf(true) }
        }
        while (!message!!.isHvsCompleted && !AppStatusManager.isAppInvalid()) {
            val offloadDownloadData = DownloadRepository.getOffloadDownloadData(key, DownloadPriority.NORMAL)
            // A null repository result stores null, which applyHvsProgress counts as 0 and treats
            // as a reset.
            message!!.downloadState!!.progress = offloadDownloadData?.progress
            val size = FileCacheManager.formatBinarySize(offloadDownloadData?.size)
            val progress = offloadDownloadData?.progress
            Logger.debug("Download: $tempFile , size[$size] progress: ${progress}")
            // Read before applyHvsProgress so the final update still runs before the loop breaks.
            val finished = message.isHvsFinished()
            applyHvsProgress()
            if (finished) break
            // The one-second pause keeps the loop at one repository query and one UI post per
            // second.
            delay(1000)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
