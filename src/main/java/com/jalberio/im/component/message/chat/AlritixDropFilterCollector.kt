/*
 * Drops every message whose isEphemeral() is true and forwards the rest, suspending until the
 * downstream collector has handled each one.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.isEphemeral
import kotlinx.coroutines.flow.FlowCollector

internal class AlritixDropFilterCollector(
    private val downstream: FlowCollector<Message>,
) : FlowCollector<Message> {

    override suspend fun emit(value: Message) {
        if (!value.isEphemeral()) downstream.emit(value)
    }
}
