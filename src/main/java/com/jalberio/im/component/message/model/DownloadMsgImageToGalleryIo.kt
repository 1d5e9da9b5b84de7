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
        // An exception here is logged by the catch and skips the Main update.
        NativeClassHolder.instance.osnOffloadedLoad(
            offload.stringToUtf8Bytes(),
            DownloadPriority.DEFAULT,
            ImageDownloadReceiver()
        )
        // Runs after the load call returns, even if the receiver saved nothing.
        withContext(Dispatchers.Main) {
            downloadMsgImageToGalleryMain()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
