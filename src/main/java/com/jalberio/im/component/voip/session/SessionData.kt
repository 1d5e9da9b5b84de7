package com.jalberio.im.component.voip.session

import arrow.core.Either

import com.jalberio.im.component.voip.domain.entity.ConnectionState
import com.jalberio.im.component.voip.domain.entity.RtcData
import com.jalberio.im.component.voip.domain.entity.Session
import com.jalberio.im.component.voip.domain.repository.SessionRepository
import com.jalberio.im.component.voip.exception.AppExceptions
import com.jalberio.im.component.voip.extension.withAvailableNetwork
import com.jalberio.im.component.voip.network.NetworkHandler
import com.jalberio.im.component.voip.rtc.RtcApi

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Singleton scope means every consumer shares the service's flows and its one message channel.
 */
@Singleton
internal class SessionData @Inject constructor(
    private val networkHandler: NetworkHandler,
    private val service: RtcApi
) : SessionRepository {
    // Wrapped on every read, so a network that comes back turns a Left into a Right
    override val connectionState: Either<AppExceptions.NetworkException, MutableStateFlow<ConnectionState>>
        get() = withAvailableNetwork(networkHandler, service.connectionState)

    override val session: Either<AppExceptions.NetworkException, MutableStateFlow<Session>>
        get() = withAvailableNetwork(networkHandler, service.session)

    override val messages: Either<AppExceptions.NetworkException, Channel<RtcData>>
        get() = withAvailableNetwork(networkHandler, service.messages)

    /**
     * Like the properties, these methods check the network again on every call.
     */
    override fun requestSession(peer: Int): Either<AppExceptions.NetworkException, Unit> =
        withAvailableNetwork(networkHandler, Unit).map { service.requestSession(peer) }

    override fun leaveSession(peer: Int): Either<AppExceptions.NetworkException, Unit> =
        withAvailableNetwork(networkHandler, Unit).map { service.leaveSession(peer) }

    override fun sendMessage(rtcData: RtcData): Either<AppExceptions.NetworkException, Unit> =
        withAvailableNetwork(networkHandler, Unit).map { service.sendMessage(rtcData) }
}
