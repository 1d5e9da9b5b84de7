/*
 * Wraps a flow so each value reaches the given collector only if helper.isMessageValid accepts it,
 * checked on the main dispatcher by SpaceMsgValidityCollector.
 */
package com.jalberio.im.component.message.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 消息有效性过滤 */
internal class SpaceMsgValidityFilter<T>(
    private val upstream: Flow<T>,
    private val helper: ChatFlowHelper
) : Flow<T>{
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(SpaceMsgValidityCollector(collector, helper))
    }
}
