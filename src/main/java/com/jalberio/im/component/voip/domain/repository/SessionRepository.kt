/*
 * Declares the contract for a call session: flows of session and connection state, a channel of
 * RtcData, and commands to request, leave and send. Each operation returns an Either whose Left
 * side carries an Exception.
 */
package com.jalberio.im.component.voip.domain.repository

import arrow.core.Either

import com.jalberio.im.component.voip.domain.entity.ConnectionState
import com.jalberio.im.component.voip.domain.entity.RtcData
import com.jalberio.im.component.voip.domain.entity.Session

import kotlin.Unit

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow

interface SessionRepository {
    fun getSession(): Either<Exception, StateFlow<Session>>
    fun getConnectionState(): Either<Exception, StateFlow<ConnectionState>>
    fun getMessages(): Either<Exception, Channel<RtcData>>

    fun requestSession(peer: Int): Either<Exception, Unit>
    fun leaveSession(peer: Int): Either<Exception, Unit>
    fun sendMessage(rtcData: RtcData): Either<Exception, Unit>
}
