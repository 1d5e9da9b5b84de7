/*
 * Main-dispatcher step of the image save: it rechecks the process state and then sets
 * _downloadResult to true, printing and logging any failure.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

suspend fun MessageViewModel.downloadMsgImageToGalleryMain() {
    // 系统退出后，继续执行任务的容错处理
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        _downloadResult.value = true
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
