/*
 * Drains chatFlowHelper.channel, updating each message's sender name and posting a MsgWorkerTask
 * to the list view, with a 100 ms pause between messages. The loop runs until the channel closes
 * or something throws.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private suspend fun CoroutineScope.runMsgWorker(chatFlowHelper: ChatFlowHelper, activity: ChatActivity) {
    // Returns before reading the channel if the process was killed.
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        for (msg in chatFlowHelper.channel) {
            Logger.debug("msg worker is working on new message...  channel empty?[${chatFlowHelper.channel.isEmpty}]")
            chatFlowHelper.updateSpaceMsgSenderName(msg)
            activity.binding.list.post(MsgWorkerTask(chatFlowHelper, msg))
            // Pace message handling so the view is not flooded
            delay(100)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
