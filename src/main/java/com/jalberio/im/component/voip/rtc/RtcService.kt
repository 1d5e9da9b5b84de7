/*
 * Runs one WebRTC call session: it prepares the peer connection, drives the offer/answer exchange
 * through the peer controller and the signaler, and turns session messages from the socket into a
 * ConnectionState flow. initPeerConnection sets up renderers and negotiation callbacks, and
 * requestSession starts the session and the socket message collector. On the caller side an offer
 * is created at once. The callee applies an offer fetched by processOffer and answers it, and the
 * caller pulls that answer with fetchAnswer. Each side waits for gathered candidates before
 * sending its local SDP, and setState cancels the jobs, hangs up and closes the peer.
 */
package com.jalberio.im.component.voip.rtc

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.voip.domain.entity.ConnectionState
import com.jalberio.im.component.voip.domain.entity.RemoteRtcPeerData
import com.jalberio.im.component.voip.peer.PeerService
import com.jalberio.im.component.voip.peer.PeerSessionController
import com.jalberio.im.component.voip.socket.VoipSocket
import com.jalberio.im.component.voip.type.SessionType
import com.jalberio.im.component.voip.view.VoipActivity
import app.voip.VoipHeartbeat
import logging.Logger
import com.jalberio.im.component.voip.domain.entity.RtcData as ConfigRequest
import com.jalberio.im.component.voip.domain.entity.Session as SessionState
import voip.signal.CallSignaler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONException
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * 协调 WebRTC 连接、媒体服务与信令，并维护通话连接状态。
 */
class RtcService(
    private val socket: VoipSocket,
    private val signaling: CallSignaler,
    val peer: PeerSessionController
) : RtcController, CoroutineScope {
    // 每次访问都会创建新的 SupervisorJob
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * A rendezvous channel with no buffer, so a trySend from forwardSignal delivers only while
     * some receiver is suspended on getSignalChannel(); otherwise the value is not kept.
     */
    private val signalChannel = Channel<ConfigRequest>()

    /**
     * Unlimited buffer: onData's trySend keeps data that arrives when no one is currently receiving
     * from getRemoteDataChannel().
     */
    private val remoteDataChannel = Channel<RemoteRtcPeerData>(Channel.UNLIMITED)

    /**
     * Only read by the CONNECTING branch; while it is null, signaling.start is never called.
     */
    var mediaService: RtcMediaService? = null
    /**
     * Written only when an INCOMING message arrives, and exposed to observers through
     * getEventFlow.
     */
    private val seeionState = MutableStateFlow<SessionState?>(null)
    /**
     * Starts at NONE and is written by onMessageReceived, onSessionReady and setState; observers
     * read it through getStateFlow.
     */
    private val connectionState = MutableStateFlow(ConnectionState.NONE)
    /**
     * Holds the pending signaling.start attempt; it is cancelled by a newer CONNECTING message, by
     * TALKING and by setState.
     */
    private var connectJob: Job? = null
    /**
     * The collector of socket.messageFlow; because every launch gets its own new SupervisorJob,
     * this reference is the only way to stop it.
     */
    private var messageJob: Job? = null

    private val forwardSignal: (ConfigRequest) -> Unit = {
        getSignalChannel().trySend(it)
    }

    /**
     * Passed to peer.startNegotiation as its reset callback in initPeerConnection.
     */
    private fun onReset() {
        val sessionValue = seeionState.value
    }

    /**
     * WebRTC 协商：本端 Offer 生成 SDP 后。
     */
    private fun onOfferCreated(entityId: Int, sdp: SessionDescription) {
        // Runs on Default so the candidate wait in getCandidates does not block the caller of the
        // createOffer callback.
        launch(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Candidate and local SDP access needs the PeerService type; any other controller
                // means no offer is sent.
                val ps = peer as? PeerService ?: return@launch
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("ready to get candidates",0)
                val candidates = ps.getCandidates()
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("---------- candidates: ----------",0)
                candidates.forEach {
                    LiveEventBus.get("event_voip_log", String::class.java).postDelay(it.toString() + " \n\r",0)
                }
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("---------- candidates: ----------",0)
                // With no gathered candidates nothing is sent, and no retry is scheduled here.
                if (candidates.isEmpty()) return@launch
                    LiveEventBus.get("event_voip_log", String::class.java).postDelay("ready to get local sdp",0)
                // The SDP sent is read back from the peer after candidate gathering, not taken
                // from the sdp argument, so it carries the peer's current local description.
                val localSdp = ps.getLocalDescription()
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("local sdp:" + localSdp,0)
                Logger.info("voip ready to send offer+candidates")
                // A null local description is sent as an empty string through orEmpty.
                signaling.sendOffer(entityId, localSdp?.description.orEmpty())
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
    }

    /**
     * WebRTC 协商：本端生成 Answer 后，等待候选并发送本端 SDP。
     */
    private fun onAnswerCreated(entityId: Int, sdp: SessionDescription) {
        // Same steps as onOfferCreated on the callee side, except the result goes out through
        // signaling.sendAnswer.
        launch(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val ps = peer as? PeerService ?: return@launch
                val candidates = ps.getCandidates()
                if (candidates.isEmpty()) return@launch
                val localSdp = ps.getLocalDescription()
                Logger.debug("voip ready to send answer")
                signaling.sendAnswer(entityId, localSdp?.description.orEmpty())
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
    }

    /**
     * 处理 [socket] 收到的信令，并据此更新连接状态。
     */
    private fun onMessageReceived(entity: ConfigRequest) {
        // A null peer connection gives a null state, and then the message type is used unchanged.
        val state = peer.getPeerConnection()?.connectionState()
        Logger.debug("voip onMessageReceived peer state:[${state?.name}]")
        // A FAILED or CLOSED peer overrides whatever the socket sent: a TALKING message then
        // becomes ENDING, so connectionState goes to ENDING and connectJob is not cancelled.
        if (state?.name == "FAILED" || state?.name == "CLOSED") {
            entity.type = SessionType.ENDING
        }
        when (entity.type) {
            SessionType.NONE -> {
                connectionState.value = ConnectionState.NONE
            }

            SessionType.IDLE -> {
                // Only the caller reacts to IDLE; for the callee the state is left as it was.
                if (VoipActivity.isCaller) {
                    connectionState.value = ConnectionState.REQUESTING_CALLER
                }
            }

            SessionType.INCOMING -> {
                // Builds the session from the message's entityId and the caller flag, and replaces
                // any earlier value.
                val incoming = SessionState(entity.entityId, VoipActivity.isCaller)
                seeionState.update { incoming }
                connectionState.value = ConnectionState.INCOMING_CALLEE
            }

            // An unanswered incoming call ends the session instead of moving to a failure state.
            SessionType.INCOMING_TIMEOUT -> {
                connectionState.value = ConnectionState.ENDING
            }

            SessionType.REQUESTING -> {
                connectionState.value = ConnectionState.REQUESTING_CALLER
            }

            SessionType.REQUESTING_TIMEOUT -> {
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("session REQUESTING_TIMEOUT", 0)
                connectionState.value = ConnectionState.REQUEST_FAILED_CALLER
            }

            SessionType.CALLING -> {
                connectionState.value = ConnectionState.CALLING_CALLER
            }

            SessionType.CALLING_TIMEOUT -> {
                connectionState.value = ConnectionState.NOT_ANSWERED_CALLER
            }

            SessionType.CONNECTING -> {
                connectionState.value = ConnectionState.CONNECTING
                // Cancelling first keeps at most one start attempt pending when CONNECTING
                // repeats.
                connectJob?.cancel()
                connectJob = launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@launch
                    try {
                        val ds = mediaService ?: return@launch
                        // Starts signaling only when remote media is valid; otherwise the state
                        // stays CONNECTING until another message arrives.
                        if (ds.remoteMediaValid()) {
                            signaling.start(entity.entityId)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message.orEmpty())
                    }
                }.also {
                    it.start()
                }
            }

            SessionType.CONNECTING_TIMEOUT -> {
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("session CONNECTING_TIMEOUT", 0)
                connectionState.value = ConnectionState.CONNECT_FAILED
            }

            SessionType.TALKING -> {
                // Reaching TALKING drops any start attempt still pending from CONNECTING.
                connectJob?.cancel()
                connectionState.value = ConnectionState.TALKING
            }

            SessionType.ENDING -> {
                connectionState.value = ConnectionState.ENDING
            }

            SessionType.NETWORK_ERROR -> {
                connectionState.value = ConnectionState.NETWORK_ERROR
            }
        }
    }

    /**
     * 将服务器下行数据放入远端数据通道。
     */
    private val onData: (RemoteRtcPeerData) -> Unit = { data ->
        remoteDataChannel.trySend(data)
    }

    /**
     * The decisions here use VoipActivity.isCaller, not state.isCaller, which is only logged. A
     * callee does nothing more here and waits for an offer through processOffer.
     */
    override fun onSessionReady(state: SessionState) {
        Logger.debug("voip ready to join session isCaller [${state.isCaller}]")
        peer.getStats(onData)
        LiveEventBus.get("event_voip_log", String::class.java).postDelay("data channel ready isCaller?[${VoipActivity.isCaller}]",0)
        if (VoipActivity.isCaller) {
            val peerState = SessionState(state.entityId, VoipActivity.isCaller)
            connectionState.value = ConnectionState.REQUESTING_CALLER
            LiveEventBus.get("event_voip_log", String::class.java).postDelay("state : caller REQUESTING",0)
            if (peerState.isCaller) {
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("ready to send offer",0)
                // No result callback is passed; the offer leaves through onOfferCreated.
                sendOffer(peerState.entityId, peer.mediaConstraints, null)
            }
        }
    }

    /**
     * 远端 Offer 设置成功后的回调。
     */
    private fun onRemoteOfferSet(entityId: Int, sdp: SessionDescription) {
        // Reached only after the remote offer is set successfully, so the answer is created
        // against that offer.
        Logger.debug("voip on offer received and remote sdp set success, ready to create success")
        sendAnswer(entityId, peer.mediaConstraints)
    }

    /**
     * The answer reaches the signaler through onAnswerCreated and not through onResult.
     */
    fun sendAnswer(entityId: Int, constraints: MediaConstraints, onResult: ((SessionDescription) -> Unit)? = null) {
        peer.createAnswer(constraints) { onAnswerCreated(entityId, it) }
    }

    fun sendOffer(entityId: Int, constraints: MediaConstraints, onResult: ((SessionDescription) -> Unit)?) {
        Logger.debug("voip ready to send offer")
        peer.createOffer(constraints) { onOfferCreated(entityId, it) }
    }

    /**
     * Queries the answer synchronously on the calling thread; an empty answer returns without
     * touching the peer.
     */
    fun fetchAnswer(entityId: Int) {
        LiveEventBus.get("event_voip_log", String::class.java).postDelay("query answer entityId:${entityId}",0)
        val sdp = VoipHeartbeat.queryAnswer(entityId)
        LiveEventBus.get("event_voip_log", String::class.java).postDelay("deso answer:${sdp}",0)
        if (sdp.isEmpty()) return
        handleAnswer(sdp)
    }

    /**
     * Serves as the failure callback of setRemoteDescription in applyRemoteOffer.
     */
    private fun ignoreResult() {

    }

    fun handleAnswer(sdp: String) {
        Logger.debug("voip on answer received")
        // Both callbacks are empty, so success or failure of applying the answer is not reported
        // back.
        val remoteSdp = SessionDescription(SessionDescription.Type.ANSWER, sdp)
        peer.setRemoteDescription(remoteSdp, { }, { })
    }

    /**
     * An empty SDP, for example when queryOffer has no offer yet, is ignored.
     */
    fun onOfferReceived(entityId: Int, sdp: String) {
        if (sdp.isEmpty()) return
        applyRemoteOffer(entityId, sdp)
    }

    fun applyRemoteOffer(entityId: Int, sdp: String) {
        Logger.info("voip on offer received:$sdp")
        LiveEventBus.get("event_voip_log", String::class.java).postDelay("offer received:${sdp}",0)
        val remoteSdp = SessionDescription(SessionDescription.Type.OFFER, sdp)
        // Success continues the answer chain through onRemoteOfferSet; failure goes to
        // ignoreResult and stops it.
        peer.setRemoteDescription(remoteSdp, {
            onRemoteOfferSet(entityId, it)
        }, ::ignoreResult)
    }

    /**
     * Passed to peer.startNegotiation as its candidate callback.
     */
    private fun onIceCandidate(candidate: IceCandidate?) {
        val sessionValue = seeionState.value
    }

    /**
     * Logs only the tracks that are present, but hands both to the peer, nulls included.
     */
    override fun addTracks(upstreamAudio: AudioTrack?, upstreamVideo: VideoTrack?) {
        upstreamAudio?.let {
            LiveEventBus.get("event_voip_log", String::class.java).postDelay("add audio track",0)
        }
        upstreamVideo?.let {
            LiveEventBus.get("event_voip_log", String::class.java).postDelay("add video track",0)
        }
        peer.attachTracks(upstreamAudio, upstreamVideo)
    }

    override fun initPeerConnection(eglBase: EglBase): Boolean {
        // Servers are fetched first because initVideoRenderers takes them together with the EGL
        // context.
        val server = VoipHeartbeat.fetchServers()
        peer.initVideoRenderers(eglBase, server)
        peer.startNegotiation (::onIceCandidate, ::onReset)
        // Returns true in every case.
        return true
    }

    override fun getSignalChannel(): Channel<ConfigRequest> {
        return signalChannel
    }

    @Throws(JSONException::class)
    override fun sendSignal(entity: ConfigRequest) {
        peer.sendSignal(entity)
    }

    /**
     * Returns the mutable flow itself, so callers can also write the state.
     */
    override fun getStateFlow(): MutableStateFlow<ConnectionState> {
        return connectionState
    }

    /**
     * Tears down the call: it cancels both jobs, resets the state to NONE, hangs up through the
     * signaler and closes the peer.
     */
    override fun setState(entityId: Int) {
        connectJob?.cancel()
        connectJob = null
        // Once the cancellation takes effect, later socket messages no longer reach
        // onMessageReceived and cannot change the reset state.
        messageJob?.cancel()
        messageJob = null
        connectionState.value = ConnectionState.NONE
        signaling.hangUp(entityId)
        peer.close()
    }

    override fun getEventFlow(): MutableStateFlow<SessionState?> {
        return seeionState
    }

    /**
     * The order is: session ready (the caller sends an offer), the peer-created event, the
     * collector start, socket connect, and then the session request.
     */
    override fun requestSession(entityId: Int) {
        onSessionReady(SessionState(entityId, VoipActivity.isCaller))
        LiveEventBus.get("event_peer_connection_created", Boolean::class.javaObjectType).postDelay(true,0)
        // Each call replaces the previous collector on socket.messageFlow, so only one collector
        // handles messages.
        messageJob?.cancel()
        messageJob = launch(Dispatchers.Default) {
            // If the process is flagged as killed, no messages are collected for this session.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                socket.messageFlow.collect {
                    Logger.debug("voip heart beat onMessageReceived $it")
                    onMessageReceived(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
        socket.connect(entityId)
        signaling.sendRequest()
    }

    override fun processOffer(entityId: Int) {
        // Fetches the offer synchronously, and an empty result makes this a no-op.
        onOfferReceived(entityId, VoipHeartbeat.queryOffer(entityId))
    }

    override fun rejectWebrtc(entityId: Int) {
        socket.rejectWebrtc(entityId)
    }

    override fun leaveSession(entityId: Int) {
        // Only updates the call state on the socket; unlike setState, it neither cancels jobs nor
        // closes the peer.
        socket.setCallState(entityId)
    }

    /**
     * Returns the same instance on every call, so all consumers share one queue and each element
     * is received once.
     */
    override fun getRemoteDataChannel(): Channel<RemoteRtcPeerData> {
        return remoteDataChannel
    }
}
