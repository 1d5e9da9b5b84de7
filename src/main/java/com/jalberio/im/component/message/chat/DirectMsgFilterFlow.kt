/*
 * Wraps an upstream flow so every collector receives it through DirectMsgFilterCollector, which
 * drops values that shouldSkipInFlow marks.
 */
package com.jalberio.im.component.message.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DirectMsgFilterFlow<T>(
    private val upstream: Flow<T>
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(DirectMsgFilterCollector(collector))
    }
}
