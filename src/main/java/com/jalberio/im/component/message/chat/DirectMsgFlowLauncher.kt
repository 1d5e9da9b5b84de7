/*
 * Builds and runs the direct-message pipeline: the hub's system flow is validated by
 * DirectValidFlow, wrapped in DirectMsgFilterFlow, then dispatched by DirectMsgCollector. The call
 * suspends as long as collection lasts and returns quietly after logging any exception.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onSubscription

/**
 * DirectMsg（私聊）消息流装配器
 *
 * 职责：
 * - 从 MessageFlowHub 获取消息流
 * - 应用过滤器：isMessageValid 等
 * - 消息分流：撤回消息 → 处理撤回；发送中 → 在 UI 线程处理；其他 → 投递到 channel
 */
internal class DirectMsgFlowLauncher(
    private val helper: ChatFlowHelper,
    private val activity: ChatActivity,
) {

    suspend operator fun invoke(scope: CoroutineScope, onSubscribed: suspend () -> Unit) {
        // When the process is flagged as killed, nothing is collected and onSubscribed is never
        // called.
        if (AppStatusManager.isProcessKilled()) return
        try {
            // onSubscription runs onSubscribed once this subscriber is registered on the shared
            // flow, so messages emitted from then on reach the collector.
            DirectMsgFilterFlow(DirectValidFlow(MessageFlowHub.systemFlow.onSubscription { onSubscribed() }, helper))
                .collect(DirectMsgCollector(activity, helper))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
