/*
 * Downloads offloaded GIF content through the native holder, lets a GifDownloadReceiver write it
 * to the gallery, and then publishes success on the main dispatcher. Any exception is printed and
 * logged, not rethrown.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import Peers.DownloadPriority
import Peers.NativeClassHolder

suspend fun MessageViewModel.downloadMsgGifImageToGalleryIo(offload: String) {
    // 系统退出后，继续执行任务的容错处理
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val receiver = GifDownloadReceiver()
        // The offload string is sent as UTF-8 bytes. receiver.saved is read as soon as this call
        // returns, so only a save made during the call counts.
        NativeClassHolder.instance.osnOffloadedLoad(
            offload.stringToUtf8Bytes(),
            DownloadPriority.DEFAULT,
            receiver
        )
        // Success is reported only when the receiver saved a GIF during the load call.
        if (!receiver.saved) return
        withContext(Dispatchers.Main) {
            downloadMsgGifImageToGalleryMain()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
