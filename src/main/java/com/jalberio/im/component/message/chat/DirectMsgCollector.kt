/*
 * Sends each direct message to one of three handlers, chosen by its action and its sending state.
 */
package com.jalberio.im.component.message.chat

import Peers.ChatConstants
import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.flow.FlowCollector

internal class DirectMsgCollector(
    private val activity: ChatActivity,
    private val helper: ChatFlowHelper,
) : FlowCollector<Message> {

    override suspend fun emit(value: Message) {
        // Recall is checked first, so a recall also marked as sending goes to the recall handler;
        // post and trySend return without waiting, and the trySend result is ignored.
        when {
            value.action == ChatConstants.ACTION_RECALL -> activity.initHelper.handleMessageRecall(value)
            value.isSendingMessage -> activity.binding.list.post { helper.processDirectMsg(value) }
            else -> helper.channel.trySend(value)
        }
    }
}
