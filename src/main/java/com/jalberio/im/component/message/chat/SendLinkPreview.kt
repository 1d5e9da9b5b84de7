package com.jalberio.im.component.message.chat

import logging.Logger

import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.message.view.ChatInputLinkPreview
import com.jalberio.im.component.utils.AppStatusManager

/**
 * Sends the link preview picked in [ChatInputLinkPreview] to the chat peer, quoting the
 * current message when quote mode is on.
 */
internal suspend fun ChatActivity.sendLinkPreviewInBackground(
    urlText: String,
    pick: ChatInputLinkPreview
) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        // The quoted message is sent only while quote mode is on. An exception is logged and not
        // rethrown to the caller.
        MessageRepository.sendLinkPreview(
            peerId = peerId,
            urlText = urlText,
            title = pick.title,
            sourceImagePath = pick.imagePath,
            quoted = if (quoteHelper.isQuoteMode()) quoteHelper.quotedMessage else null
        )
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
