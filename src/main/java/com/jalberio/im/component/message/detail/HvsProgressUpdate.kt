/*
 * Reads the progress value stored in message.downloadState, writes a matching state code, and
 * posts one runnable to the fragment's views. A warning gives state 5 and shows the tips
 * container. A value of -2 changes nothing. Values of -1 or 0 give state 2 and a reset. Values
 * from 1 to 999 give state 1 and a step. A value of 1000 gives state 10, exports the file, and
 * marks the message completed, which stops pollHvsProgress. All view changes go through View.post,
 * so they run on the UI thread.
 */
package com.jalberio.im.component.message.detail

import Peers.NativeClassHolder
import logging.Logger
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getFileSuffix
import com.jalberio.im.component.utils.extension.getOffloadKey
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

internal fun FileDetailFragment.applyHvsProgress() {
    if (AppStatusManager.isProcessKilled()) return
    try {
        if (message?.content == null) return
        if (message!!.downloadState == null) return
        val offloadKey = message!!.getOffloadKey()
        val tempFile = FileCacheManager.getSharedFile(offloadKey, message!!.getFileSuffix())
        // The temp file path is built before this check, but an empty key returns with no state
        // change.
        if (offloadKey.isEmpty()) return
        if (message!!.isHvsAeWarning) {
            message!!.downloadState!!.state = 5
            aeTipsContainer.post { downloadProgress.setVisibleIf(false);aeTipsContainer.setVisibleIf(true) }
            return
        }
        // A null progress counts as 0, so a missing reading is handled as a reset.
        val progress = message!!.downloadState!!.progress ?: 0
        if (progress == -2) return
        if (progress == -1 || progress == 0) {
            if (progress == -1 && message!!.isHvsAeWarning) return
            message!!.downloadState!!.state = 2
            // pendingCount goes up once per call that sees -1 or 0. If it is null, the non-null
            // assertion throws and the catch below logs the error.
            message!!.downloadState!!.pendingCount = message!!.downloadState!!.pendingCount!! + 1
            if (progress == -1) {
                circleProgressBar.post(HvsProgressReset(this@applyHvsProgress))
            } else {
                circleProgressBar.post(HvsProgressResetAgain(this@applyHvsProgress))
            }
            return
        }
        // Progress is counted in thousandths; 1000 means the download is complete.
        if (progress != 1000) {
            message!!.downloadState!!.state = 1
            circleProgressBar.post(HvsProgressStep(this, progress))
        } else {
            // Setting this flag is what ends the while loop in pollHvsProgress.
            message!!.isHvsCompleted = true
            message!!.downloadState!!.state = 10
            // The offload key and target path are passed as UTF-8 byte arrays. The export runs
            // before the done runnable is posted, which then uses tempFile.
            NativeClassHolder.instance.osnOffloadedExport(offloadKey.stringToUtf8Bytes(), tempFile.absolutePath.stringToUtf8Bytes())
            circleProgressBar.post(HvsProgressDone(this@applyHvsProgress, progress, tempFile))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
