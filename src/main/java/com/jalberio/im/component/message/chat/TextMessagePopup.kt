/*
 * Loads a message's text file from the shared file cache and, if it holds any text, opens the text
 * detail dialog for that message on the main thread.
 */
package com.jalberio.im.component.message.chat

import logging.Logger

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.message.detail.MessageTextDetailDialog
import com.jalberio.im.component.utils.extension.getFileName
import com.jalberio.im.component.utils.extension.getOffloadedPath

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the message's text file via [FileCacheManager.getSharedFile], decodes it and, when the
 * text is not empty, shows the text popup on [Dispatchers.Main].
 */
internal suspend fun ChatActivity.showTextMessagePopupFromMessageIo(msg: Message) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        // The file is looked up by the message's offloaded path and file name.
        val textResult = FileCacheManager.getSharedFile(
            getOffloadedPath(msg),
            getFileName(msg)
        )
        val message = textResult.readText()
        // An empty file shows nothing.
        if (message.isEmpty()) return
        withContext(Dispatchers.Main) {
            // The dialog receives the Message itself, not the text read above.
            MessageTextDetailDialog.showDialog(supportFragmentManager, msg)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
