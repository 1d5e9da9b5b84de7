/*
 * Wraps a message flow so that each collect call passes the source through a new
 * AlritixValidFilterCollector sharing the same helper, and filtering starts only on collection.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AlritixValidFlow(
    private val source: Flow<Message>,
    private val helper: ChatFlowHelper,
) : Flow<Message> {

    override suspend fun collect(collector: FlowCollector<Message>) {
        source.collect(AlritixValidFilterCollector(collector, helper))
    }
}
