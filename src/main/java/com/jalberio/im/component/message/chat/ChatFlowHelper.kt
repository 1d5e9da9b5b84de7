package com.jalberio.im.component.message.chat

import logging.Logger
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import Peers.ChatConstants

class ChatFlowHelper {

    /**
     * 提取消息流
     * @param T 新消息流
     * @param R 历史消息
     * @param initial 初始历史消息
     * @param operation 将新消息合并到历史消息的逻辑
     */
    fun <T, R> Flow<T>.foldNewMsg(initial: R, operation: suspend (accumulator: R, value: T) -> R): Flow<R> =
        flow {
            var accumulator: R = initial
            // Emits only once, after the upstream flow completes; if it never completes, nothing
            // is emitted.
            collect { value -> accumulator = operation(accumulator, value) }
            emit(accumulator)
        }


    /**
     * 获取初始消息，结果为空时最多再重试 20 次
     */
    private suspend fun getInitialMessages(
        entityId: Int,
        fromGroup: Boolean,
        fromUniverseCommunity: Boolean,
        timestamp: Long
    ): List<Message>? = withContext(Dispatchers.IO) {
        // A killed process yields null without querying.
        if (AppStatusManager.isProcessKilled()) return@withContext null
        try {
            var msgList = MessageRepository.fetchMessageList(
                entityId, 1152921504606846975L, 0L, 40, false, fromGroup, fromUniverseCommunity, timestamp
            )
            if (!msgList.isNullOrEmpty()) return@withContext msgList
            var limit = 20
            var retries = 20
            while (retries > 0) {
                // Every retry asks for 40: 20 doubles to 40 on the first pass, and later values
                // (80, 160, …) are capped at 40 by coerceAtMost.
                limit *= 2
                // Unlike the first fetch, retries pass no timestamp argument.
                msgList = MessageRepository.fetchMessageList(
                    entityId, 1152921504606846975L, 0L, limit.coerceAtMost(40), false, fromGroup, fromUniverseCommunity
                )
                retries--
                if (!msgList.isNullOrEmpty()) return@withContext msgList
            }
            // After 20 empty retries, the last null or empty result is returned.
            msgList
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(e.message ?: "")
            // Any exception also yields null, so callers cannot tell it from a kill.
            null
        }
    }


    /**
     * 处理 Alritix 消息流：撤回消息交给撤回处理，发送中的消息在界面线程处理，其余消息转入 channel
     */
    private suspend fun handleAlritixMsgFlow(activity: ChatActivity) {
        withContext(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
                val alritixMessageFlow = MessageFlowHub.getChatFlow()
                val alritixFilterFlow = alritixMessageFlow
                    .filter { isCurrentChatMessage(it) }
                    .filter { it.isAlritixMessage() }
                alritixFilterFlow.collect { msg ->
                    if (msg.action == ChatConstants.ACTION_RECALL) {
                        activity.initHelper.handleMessageRecall(msg)
                    } else {
                        if (msg.isSendingMessage()) {
                            // Sending messages are handled on the view's UI thread; other
                            // non-recall messages go to channel.u.
                            activity.binding.chatView.post { processAlritixMsg(msg) }
                        } else channel.u(msg)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }


}
