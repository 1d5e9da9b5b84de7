/*
 * Forwards a message only when helper.isMessageValid accepts it; the check runs on the main
 * dispatcher, and the downstream emit then continues in the collector's own context.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class DirectValidFilterCollector(
    private val downstream: FlowCollector<Message>,
    private val helper: ChatFlowHelper,
) : FlowCollector<Message> {

    override suspend fun emit(value: Message) {
        if (withContext(Dispatchers.Main) { helper.isMessageValid(value) }) downstream.emit(value)
    }
}
