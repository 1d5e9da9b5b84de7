/*
 * Forwards a message only when helper.isMessageValid accepts it, running that check on whatever
 * dispatcher the upstream emits from.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.flow.FlowCollector

internal class AlritixValidFilterCollector(
    private val downstream: FlowCollector<Message>,
    private val helper: ChatFlowHelper,
) : FlowCollector<Message> {

    override suspend fun emit(value: Message) {
        if (helper.isMessageValid(value)) downstream.emit(value)
    }
}
