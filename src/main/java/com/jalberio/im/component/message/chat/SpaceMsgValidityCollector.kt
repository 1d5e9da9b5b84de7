package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/** 消息有效性过滤 */
internal class SpaceMsgValidityCollector<T>(
    private val collector: FlowCollector<T>,
    private val helper: ChatFlowHelper
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-Message value throws here; invalid messages are dropped without notice.
        val msg = value as Message
        // The check reads the chat's list, which the main thread changes, so it runs there.
        if(withContext(Dispatchers.Main) { helper.isMessageValid(msg) }){
            collector.emit(value)
        }
    }
}
