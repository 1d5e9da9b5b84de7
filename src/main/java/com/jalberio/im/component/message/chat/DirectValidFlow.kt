/*
 * Wraps a message flow so that each collect call routes the source through a fresh
 * DirectValidFilterCollector, which validates every message on the main thread.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DirectValidFlow(
    private val source: Flow<Message>,
    private val helper: ChatFlowHelper,
) : Flow<Message> {

    override suspend fun collect(collector: FlowCollector<Message>) {
        source.collect(DirectValidFilterCollector(collector, helper))
    }
}
