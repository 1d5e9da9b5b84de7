/*
 * Hands a list of messages to the activity's flow helper unless the process is marked killed,
 * logging rather than throwing on failure.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager

internal fun insertMessagesOnForeground(activity: ChatActivity, messages: List<*>) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // Elements that are not Message, nulls included, are dropped.
        activity.flowHelper.insertMessages(messages.filterIsInstance<Message>(), activity.isFirstLoad)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
