/*
 * Follows the same flow as the GIF variant, but uses ImageDownloadReceiver, which decodes the
 * bytes and saves them as a JPEG. Success is published on the main dispatcher, and any exception
 * is printed and logged.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import Peers.DownloadPriority
import Peers.NativeClassHolder

suspend fun MessageViewModel.downloadMsgImageToGalleryIo(offload: String) {
    // 系统退出后，继续执行任务的容错处理
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val receiver = ImageDownloadReceiver()
        NativeClassHolder.instance.osnOffloadedLoad(
            offload.stringToUtf8Bytes(),
            DownloadPriority.DEFAULT,
            receiver
        )
        // Success is reported only when the receiver saved an image during the load call.
        if (!receiver.saved) return
        // downloadMsgImageToGalleryMain checks isProcessKilled again, so a kill during the
        // download still skips the result update.
        withContext(Dispatchers.Main) {
            downloadMsgImageToGalleryMain()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
