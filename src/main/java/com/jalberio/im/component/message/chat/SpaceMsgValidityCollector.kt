package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.flow.FlowCollector

/** 消息有效性过滤 */
internal class SpaceMsgValidityCollector<T>(
    private val collector: FlowCollector<T>,
    private val helper: ChatFlowHelper
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-Message value throws here; invalid messages are dropped without notice.
        val msg = value as Message
        if(helper.isMessageValid(msg)){
            collector.emit(value)
        }
    }
}
