/*
 * Casts each value to Message and forwards it unless shouldSkipInFlow is true; a value that is not
 * a Message throws ClassCastException.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.shouldSkipInFlow
import kotlinx.coroutines.flow.FlowCollector

internal class SpaceMsgFlowFilterCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val msg = value as Message
        if(!msg.shouldSkipInFlow()){
            collector.emit(value)
        }
    }
}
