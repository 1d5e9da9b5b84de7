/*
 * Polls the download record for a hash every 500 ms, copying it into the fragment's message and
 * refreshing progress until the message's refreshDoneFileDetail turns true.
 */
package com.jalberio.im.component.message

import com.jalberio.im.component.download.model.DownloadRepository

import kotlinx.coroutines.delay

suspend fun com.jalberio.im.component.message.detail.FileDetailFragment.checkDownloadMltProgress(hash: String) {
    var complete = true
    while (complete) {
        val downloadInfo = DownloadRepository.fetchDownloadInfoByHash(hash)
        // A missing or zero-size record leaves the message untouched, and the loop simply retries.
        if (downloadInfo == null || downloadInfo.totalSize == 0L) {
            delay(500L)
            continue
        }
        complete = !message!!.refreshDoneFileDetail
        this@checkDownloadMltProgress.message?.mltInfo = downloadInfo
        this@checkDownloadMltProgress.updateMltProgress()
        delay(500L)
    }
}
