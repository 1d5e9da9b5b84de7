/*
 * Polls the progress of one offloaded download as a background WorkManager job and reports it to
 * the UI. It keys each progress event by the message CRC. When progress reaches 1000 it exports
 * the item to the target path. The loop continues only while the app is initialized, logged in and
 * still valid, and the work fails as soon as any of these stops being true.
 */
package com.jalberio.im.component.message.worker

import logging.Logger
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.library.imageviewer.EventDownloadProgressChanged
import Peers.DownloadPriority
import Peers.NativeClassHolder
import unnamed.LoginRepository

// Assigning a background work for downloading said files
class DownloadBackgroundWorker(
    appContext: Context, workerParams: WorkerParameters
):Worker(appContext, workerParams) {
    /**
     * Backoff multiplier, squared on each zero-progress poll, starting from 2.
     */
    var pollingRate = 2L

    override fun doWork(): Result {

        if (AppStatusManager.isAppInvalid()) {
            return Result.failure()
        }

        // Used only to tag progress events; it defaults to 0 when the caller omits it.
        val msgCrc = inputData.getLong("msgCrc", 0)
        val offload = inputData.getString("offload")
        val path = inputData.getString("path")

        if (offload.isNullOrEmpty() || path.isNullOrEmpty()) {
            return Result.failure()
        }

        Logger.d("DownloadBackgroundWorker downloading:${FileCacheManager.getLastPathSegment(path)}")

        // Each pass reads progress again, so the only ways out are a terminal progress value or
        // the app becoming unusable.
        while (true) {
            // 1000 means the download is complete, -1 that it failed
            val percent = if (WmApp.isDesoInitialized && LoginRepository.isLogin && !AppStatusManager.isAppInvalid())
                DownloadRepository.getOffloadDownloadData(
                    offloaded = offload,
                    priority = DownloadPriority.BACKGROUND
                )?.progress ?: 0
            else
                break

            // Export happens before the event is posted, so listeners that get 1000 can expect the
            // file at path.
            if (percent >= 1000) {
                NativeClassHolder.instance.osnOffloadedExport(offload.stringToUtf8Bytes(), path.stringToUtf8Bytes())
            }

            // Every poll is broadcast, including -1 and 0, so the UI also sees failures and
            // stalls.
            LiveEventBus.get("event_download_file_prefix", EventDownloadProgressChanged::class.java)
                .postDelay(
                    EventDownloadProgressChanged(msgCrc, percent),
                    0L
                )

            if (percent == 1000) {
                return Result.success()
            } else if (percent == -1) {
                return Result.failure()
            } else if (percent == 0) {
                // With the start value of 2, this gives 4, 16, 256 and then stays at 256, so the
                // sleeps are 1 s, 4 s and then 64 s each time. Values from 1 to 999 loop again
                // with no sleep.
                pollingRate = (pollingRate * pollingRate).coerceAtMost(256)
                Thread.sleep(250 * pollingRate)
            }
        }

        // Reached only through the break, when the app stopped being initialized, logged in or
        // valid.
        return Result.failure()
    }
}
