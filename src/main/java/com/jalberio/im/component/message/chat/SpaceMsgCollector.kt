/*
 * Routes each space message that passed the filters: recalls go straight to the activity's recall
 * handler, messages still sending are processed through a post on the list binding, and all others
 * are offered to the helper's channel.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.flow.FlowCollector
import Peers.ChatConstants

/** 用于收集有效的空间消息 */
internal class SpaceMsgCollector(
    private val activity: ChatActivity,
    private val helper: ChatFlowHelper
) : FlowCollector<Message> {

    override suspend fun emit(value: Message) {
        when {
            value.action == ChatConstants.ACTION_RECALL -> {   // 消息撤回
                activity.initHelper.handleMessageRecall(value)
            }

            value.isSendingMessage -> {   // 发送中的消息
                activity.binding.list.post {
                    helper.processSpaceMsg(value)
                }
            }

            else -> {
                helper.channel.trySend(value)
            }
        }
    }
}
