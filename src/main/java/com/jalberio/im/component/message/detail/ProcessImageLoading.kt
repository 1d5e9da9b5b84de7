/*
 * Waits on the IO dispatcher until the message's media download reaches full progress, then shows
 * the viewer's actions container on the main thread. The repository's download record is read
 * again every 200 ms.
 */
package com.jalberio.im.component.message.detail

import Peers.DownloadPriority
import logging.Logger
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.downloadKey
import com.jalberio.im.component.utils.extension.setVisibleIf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import viewer.MediaItem

suspend fun processImageLoading(
    data: MediaItem,
    messageViewerCustomizer: MessageViewerCustomizer
) = withContext(Dispatchers.IO) {
    try {
        if (AppStatusManager.isProcessKilled()) return@withContext
        var downloadFinished = false
        while (!downloadFinished) {
            val downloadStatus =
                DownloadRepository.getOffloadDownloadData(
                    (data as Message).downloadKey(),
                    DownloadPriority.DEFAULT
                )
            // A null record counts as not finished, so polling goes on; a progress of 1000 is the
            // only value that ends the loop.
            downloadFinished = downloadStatus?.progress == 1000
            delay(200L)
        }
        // The process check is repeated because polling may end long after the first check.
        withContext(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
                messageViewerCustomizer.actionsContainer?.setVisibleIf(true)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message.orEmpty())
    }
}
