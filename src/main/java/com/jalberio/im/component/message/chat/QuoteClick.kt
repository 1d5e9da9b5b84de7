/*
 * Resolves a tapped quote to its stored message off the main thread. It then hands the quote and
 * the lookup result to quoteMainDispatch on Dispatchers.Main, which handles the UI reaction.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// non-UI call
suspend fun quoteClick(
    quotedMessage: Message,
    activity: ChatActivity,
    helper: ChatClickHelper,
) {
    if (AppStatusManager.isProcessKilled()) return

    try {
        // The quote's chat, timeStamp, uid and msgCrc together form the lookup address. chat!!
        // throws if chat is null, and the catch below logs that failure.
        val fetchedMessage = MessageRepository.fetchQuotedMessageByAddress(
            quotedMessage.chat!!,
            quotedMessage.timeStamp,
            quotedMessage.uid,
            quotedMessage.msgCrc
        )
        // switch to main dispatcher
        withContext(Dispatchers.Main) {
            // fetchedMessage may be null; quoteMainDispatch decides what to show in that case.
            quoteMainDispatch(quotedMessage, fetchedMessage, activity, helper)
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
        Logger.logError(ex.message ?: "")
    }
}
