/*
 * Forwards each value to the wrapped collector unless it, cast to Message, reports
 * shouldSkipInFlow; a non-Message value throws ClassCastException.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.shouldSkipInFlow
import kotlinx.coroutines.flow.FlowCollector

internal class DirectMsgFilterCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val msg = value as Message
        if (!msg.shouldSkipInFlow()) {
            collector.emit(value)
        }
    }
}
