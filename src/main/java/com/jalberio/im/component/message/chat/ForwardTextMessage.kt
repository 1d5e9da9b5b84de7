/*
 * Opens the contact picker to share a text along with its source message. It does nothing when the
 * process is flagged as killed and logs any thrown exception instead of passing it up.
 */
package com.jalberio.im.component.message.chat

import logging.Logger

import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager

/**
 * forward the text message to another person.
 */
fun forwardTextMessage(helper: ChatClickHelper, text: String, msg: Message) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        ChooseContactUserActivity.shareToContacts(helper.activity, text, arrayListOf(msg))
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message.orEmpty())
    }
}
