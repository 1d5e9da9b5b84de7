/*
 * Hilt module that binds the voip services as app-wide singletons, so every injection shares one
 * instance of each. The socket API is at the bottom: the peer, signaling and RTC services are
 * built on it. The RTC service also takes the signaling and peer instances, and the media service
 * reuses the peer instance. Dagger works out this order from the parameter types, so a new
 * dependency must not form a cycle.
 */
package com.jalberio.im.component.voip.di

import android.content.Context
import com.jalberio.im.component.voip.peer.PeerApi
import com.jalberio.im.component.voip.peer.PeerService
import com.jalberio.im.component.voip.rtc.RtcApi
import com.jalberio.im.component.voip.rtc.RtcMediaApi
import com.jalberio.im.component.voip.rtc.RtcMediaService
import com.jalberio.im.component.voip.rtc.RtcService
import com.jalberio.im.component.voip.signaling.SignalingApi
import com.jalberio.im.component.voip.signaling.SignalingService
import com.jalberio.im.component.voip.socket.DesoSocketService
import com.jalberio.im.component.voip.socket.SocketApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.webrtc.EglBase

@InstallIn(SingletonComponent::class)
@Module
object AppModule {

    @Singleton
    @Provides
    fun provideSocketService(
        socketService: DesoSocketService
    ) : SocketApi = socketService

    @Singleton
    @Provides
    fun providePeerService(
        @ApplicationContext context: Context,
        socket: SocketApi
    ) : PeerApi = PeerService(context, socket)

    /**
     * One EGL context for the whole app, created when it is first requested.
     */
    @Singleton
    @Provides
    fun provideEglBase(): EglBase = EglBase.create()

    @Singleton
    @Provides
    fun provideSignalingService(
        socket: SocketApi
    ) : SignalingApi = SignalingService(socket)

    @Singleton
    @Provides
    fun provideRtcService(
        socket: SocketApi,
        signaling: SignalingApi,
        peer: PeerApi
    ) : RtcApi = RtcService(socket, signaling, peer)

    @Singleton
    @Provides
    fun provideRtcMediaService(
        @ApplicationContext context: Context,
        peer: PeerApi
    ) : RtcMediaApi = RtcMediaService(context, peer)
}
