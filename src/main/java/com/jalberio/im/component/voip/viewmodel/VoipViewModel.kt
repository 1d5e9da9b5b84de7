/*
 * Drives a voice or video call screen by keeping one VoipState in a StateFlow and merging into it
 * the RTC connection state, session updates, incoming RtcData messages and any failure.
 * requestSession is the entry point: it starts those collectors, sets up the peer connection and
 * media, adds tracks and then asks rtcService for the session. The other public methods hand call
 * actions on to rtcService or mediaService. Messages from the remote data channel are re-posted on
 * LiveEventBus rather than stored in the state.
 */
package com.jalberio.im.component.voip.viewmodel

import logging.Logger
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.voip.domain.entity.RemoteRtcPeerData
import com.jalberio.im.component.voip.rtc.RtcMediaService
import com.jalberio.im.component.voip.rtc.RtcService
import com.jalberio.im.component.voip.usecase.GetConnectionUseCase
import com.jalberio.im.component.voip.usecase.ObserveChannelStateUseCase
import com.jalberio.im.component.voip.usecase.ObserveMessagesUseCase
import com.jalberio.im.component.voip.usecase.SendSignalUseCase
import com.jalberio.im.component.voip.usecase.SetIntStateUseCase
import com.jalberio.im.component.voip.usecase.SetModeUseCase
import com.jalberio.im.component.voip.view.VoipActivity
import either.Either
import com.jalberio.im.component.voip.domain.entity.RtcData as ConfigRequest
import com.jalberio.im.component.voip.domain.entity.Session as SessionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import org.webrtc.EglBase
import com.jalberio.im.component.voip.proxy.ProxyVideoSink

class VoipViewModel(
    val entityId: Int,
    private val sessionUseCase: ObserveChannelStateUseCase,
    private val stateUseCase: ObserveMessagesUseCase,
    private val messageUseCase: GetConnectionUseCase,
    private val channelUseCase: SendSignalUseCase,
    private val eventUseCase: SetModeUseCase,
    private val mediaUseCase: SetIntStateUseCase,
    private val mediaService: RtcMediaService,
    private val rtcService: RtcService
) : ViewModel(), LifecycleEventObserver {

    /**
     * Every write uses update with copy, so collectors running at the same time on IO threads
     * change only their own field and keep the others.
     */
    private val stateFlow = MutableStateFlow(VoipState())
    val state: StateFlow<VoipState> = stateFlow

    companion object {
        /**
         * Binds the runtime entityId to the assisted factory, so ViewModelProvider can build this
         * class with an id it has no other way to supply.
         */
        fun createFactory(assistedFactory: AssistedFactory, entityId: Int): ViewModelProvider.Factory {
            return ViewModelFactory(assistedFactory, entityId)
        }

        class ViewModelFactory(private val assistedFactory: AssistedFactory, private val entityId: Int) : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // modelClass is ignored: the result is always the VoipViewModel built for
                // entityId, cast to T without a check.
                return assistedFactory.create(entityId) as T
            }
        }
    }

    interface AssistedFactory {
        fun create(entityId: Int): VoipViewModel
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }

    /**
     * Called only from requestSession, so nothing is observed before a session is requested. Each
     * collector lives in viewModelScope and stops when the ViewModel is cleared.
     */
    private fun collectChannelAndFlow() {
        viewModelScope.launch(Dispatchers.IO) {
            // This return leaves only this launched coroutine; the data-channel and use-case
            // subscriptions below are still started.
            if (AppStatusManager.isProcessKilled()) {
                // 该服务已被杀死，什么也不执行
                return@launch
            }
            try {
                // collect suspends for as long as the flow lives, and each emission overwrites
                // connectionState.
                rtcService.getStateFlow().collect { connectionState ->
                    stateFlow.update { currentState ->
                        currentState.copy(connectionState = connectionState)
                    }
                }
            } catch (e: Exception) {
                // CancellationException is an Exception, so cancelling viewModelScope also lands
                // here and is logged; a null message is logged as an empty string.
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }

        // receiveAsFlow hands each channel element to one collector only, so this consumer takes
        // remote data-channel messages away from any other reader of the same channel.
        val remoteDataChannelFlow = rtcService.getRemoteDataChannel().receiveAsFlow()
        // Each message is posted with a zero delay on the event_remote_data_channel_data key for
        // whatever screen observes it.
        remoteDataChannelFlow.onEach { remoteRtcPeerData ->
            LiveEventBus.get("event_remote_data_channel_data", RemoteRtcPeerData::class.java)
                .postDelay(remoteRtcPeerData, 0L)
        }.launchIn(viewModelScope)

        // The results arrive later through the callbacks; a Left stores its exception and a Right
        // starts a collector.
        stateUseCase.invokeAsync(Unit, ::onSessionResult)
        messageUseCase.invokeAsync(Unit, ::onChannelResult)
    }

    private fun onSessionResult(result: Either<Exception, StateFlow<SessionState>>) {
        when (result) {
            is Either.Left -> {
                // A new exception replaces any earlier one held in the state.
                stateFlow.update { it.copy(exception = result.value) }
            }

            is Either.Right -> {
                viewModelScope.launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        // 该服务已被杀死，什么也不执行
                        return@launch
                    }
                    try {
                        result.value.collect { sessionState ->
                            stateFlow.update { currentState ->
                                currentState.copy(session = sessionState)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            }
        }
    }

    private fun onChannelResult(result: Either<Exception, Channel<ConfigRequest>>) {
        when (result) {
            is Either.Left -> {
                stateFlow.update { it.copy(exception = result.value) }
            }

            is Either.Right -> {
                viewModelScope.launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        // 该服务已被杀死，什么也不执行
                        return@launch
                    }
                    try {
                        result.value.receiveAsFlow().collect { config ->
                            Logger.debug("voip MESSAGE: $config")
                            // rtcData grows with +, so messages add up instead of replacing each
                            // other: after configs a and b arrive, rtcData holds both.
                            stateFlow.update { currentState ->
                                currentState.copy(rtcData = currentState.rtcData + config)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            }
        }
    }

    fun rejectWebrtc(id: Int) {
        this.rtcService.rejectWebrtc(id)
    }

    /**
     * Only the rtcService leave is done here; endSession also updates state and disposes media
     * first.
     */
    fun leaveSession(id: Int) {

        this.rtcService.leaveSession(id)
    }

    fun fetchAnswer(id: Int) {
        this.rtcService.fetchAnswer(id)
    }

    /**
     * Order: setState, then dispose media, then leaveSession.
     */
    fun endSession(id: Int) {
        this.rtcService.setState(id)
        this.mediaService.dispose()
        leaveSession(id)
    }

    fun muteRemoteAudio() {
        this.mediaService.muteRemoteAudio()
    }

    fun requestSession(
        entityId: Int,
        localProxyVideoSink: ProxyVideoSink,
        remoteProxyRenderer: ProxyVideoSink,
        eglBase: EglBase,
        isCaller: Boolean
    ) {
        // On IO, so the blocking setup below stays off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                // 该服务已被杀死，什么也不执行
                return@launch
            }
            try {
                // runBlocking holds this IO thread until the setup steps finish.
                // collectChannelAndFlow only launches into viewModelScope and returns, so it does
                // not wait for its collectors.
                runBlocking {
                    collectChannelAndFlow()
                    this@VoipViewModel.rtcService.initPeerConnection(eglBase = eglBase)
                    LiveEventBus.get("event_voip_log", String::class.java).postDelay("media ready", 0L)
                    this@VoipViewModel.mediaService.init(
                        localSink = localProxyVideoSink,
                        remoteSink = remoteProxyRenderer,
                        eglBase = eglBase
                    )
                    // Set after mediaService.init and before addTracks, so rtcService sees the
                    // initialised media service when tracks are added.
                    this@VoipViewModel.rtcService.mediaService = this@VoipViewModel.mediaService
                    // Audio is always added; a video track is created only when
                    // VoipActivity.isVideoCall is set, otherwise null is passed.
                    this@VoipViewModel.rtcService.addTracks(
                        upstreamAudio = this@VoipViewModel.mediaService.createAudioTrack(),
                        upstreamVideo = if (VoipActivity.isVideoCall) this@VoipViewModel.mediaService.createVideoTrack(
                            eglBase,
                            isCaller
                        ) else null
                    )
                    // Runs last, after tracks are attached. This entityId is the parameter, which
                    // shadows the constructor property.
                    this@VoipViewModel.rtcService.requestSession(entityId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                // A failure at any step skips the remaining steps and is exposed to observers
                // through the state.
                stateFlow.update { it.copy(exception = e) }
            }
        }

    }

    fun unmuteRemoteAudio() {
        this.mediaService.unmuteRemoteAudio()
    }

    fun sendPeerData(remoteRtcPeerData: RemoteRtcPeerData) {
        // Uses the same peer handler that setVideoEnabled uses to pass on the camera flag.
        rtcService.peer.handleRemotePeer(remoteRtcPeerData)
    }

    fun onVideoConnected() {
        this.mediaService.attachRemoteVideo()
    }

    /**
     * soundType is passed through unchanged; which sound it selects is up to playCallSound.
     */
    fun updateCallTone(soundType: Int) {
        this.mediaService.playCallSound(soundType)
    }

    fun onCalleeVideoConnected() {
        this.mediaService.startCapture()
    }

    fun switchCamera() {
        this.mediaService.switchCamera()
    }

    /**
     * Local capture is switched first. Then a RemoteRtcPeerData carrying cameraOn is handed to the
     * peer handler, so the flag matches the capture state.
     */
    fun setVideoEnabled(enabled: Boolean) {
        if (enabled) {
            mediaService.startCapture()
        } else {
            mediaService.stopCapture()
        }
        rtcService.peer.handleRemotePeer(RemoteRtcPeerData(cameraOn = enabled))
    }

    /**
     * Forwards the id to rtcService, as rejectWebrtc and fetchAnswer do.
     */
    fun processOffer(id: Int) {
        this.rtcService.processOffer(id)
    }
}
