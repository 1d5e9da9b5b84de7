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
 * Singleton scope means every consumer shares one set of wrapped flows and one message channel.
 */
@Singleton
internal class SessionData @Inject constructor(
    private val networkHandler: NetworkHandler,
    private val service: RtcApi
) : SessionRepository {
    // Wrapped once at construction and shared afterwards
    override val connectionState: Either<AppExceptions.NetworkException, MutableStateFlow<ConnectionState>> =
        withAvailableNetwork(networkHandler, service.connectionState)

    /**
     * Also fixed at construction, so a later network change does not turn a Left into a Right.
     */
    override val session: Either<AppExceptions.NetworkException, MutableStateFlow<Session>> =
        withAvailableNetwork(networkHandler, service.session)

    override val messages: Either<AppExceptions.NetworkException, Channel<RtcData>> =
        withAvailableNetwork(networkHandler, service.messages)

    /**
     * Unlike the properties, these methods check the network again on every call.
     */
    override fun requestSession(peer: Int): Either<AppExceptions.NetworkException, Unit> =
        withAvailableNetwork(networkHandler, Unit).map { service.requestSession(peer) }

    override fun leaveSession(peer: Int): Either<AppExceptions.NetworkException, Unit> =
        withAvailableNetwork(networkHandler, Unit).map { service.leaveSession(peer) }

    override fun sendMessage(rtcData: RtcData): Either<AppExceptions.NetworkException, Unit> =
        withAvailableNetwork(networkHandler, Unit).map { service.sendMessage(rtcData) }
}
