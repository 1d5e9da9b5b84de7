/*
 * Removes one message from the native chat history, found by chat, timestamp, sender and crc, and
 * logs the native call's result. It returns early once the process is marked killed.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import Peers.NativeClassHolder

internal class MessageRepositoryDeleteMessage(private val message: Message) {
    fun run() {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            val nc = NativeClassHolder.instance
            // A null chat throws at the !! and is caught below. Null timestamp, sender or crc is
            // passed as 0.
            val removeHistorySingle = nc.osnChatRemoveHistory(
                message.chat!!,
                message.timeStamp ?: 0,
                message.sender ?: 0,
                message.msgCrc ?: 0
            )
            Logger.d(
                "delete message(single) success?[$removeHistorySingle] " +
                        "entity:[${message.chat}], timestamp:[${message.timeStamp ?: 0}], " +
                        "sender:[${message.sender ?: 0}], crc:[${message.msgCrc}]"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
