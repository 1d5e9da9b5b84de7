/*
 * Wraps a message flow lazily: each collect call routes the source through a fresh
 * AlritixDropFilterCollector, so nothing runs before collection.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AlritixDropFilterFlow(
    private val source: Flow<Message>,
) : Flow<Message> {

    override suspend fun collect(collector: FlowCollector<Message>) {
        source.collect(AlritixDropFilterCollector(collector))
    }
}
