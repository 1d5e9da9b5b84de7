/*
 * Snapshot of a VoIP call's UI state: connection state, current session, RTC payloads and any
 * error. Only connectionState can be reassigned in place.
 */
package com.jalberio.im.component.voip.viewmodel

import com.jalberio.im.component.voip.domain.entity.ConnectionState
import com.jalberio.im.component.voip.domain.entity.Session as SessionState

data class VoipState(
    var connectionState: ConnectionState = ConnectionState.IDLE,
    val session: SessionState? = null,
    val rtcData: List<Any?> = emptyList(),
    val exception: Exception? = null,
)
