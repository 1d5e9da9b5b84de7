/*
 * Forwards each ConnectionState it collects into VoipService's stateFlow, replacing only the
 * connectionState field of the current VoipState.
 */
package com.jalberio.im.component.voip.floating

import com.jalberio.im.component.voip.domain.entity.ConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class CallStateCollector(private val service: VoipService) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) = when (value) {
        else -> {
            applyConnectionState(value)
        }
    }

    private suspend fun applyConnectionState(value: ConnectionState) {
        // update applies the copy atomically and retries if another writer changes stateFlow
        // first.
        service.stateFlow.update { it.copy(connectionState = value) }
    }
}
