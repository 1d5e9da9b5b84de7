/*
 * Owns one WebRTC peer connection for a voice or video call: it builds the factory and ICE server
 * list, negotiates offers and answers, exchanges JSON over a data channel and watches connection
 * state. Callers first run initVideoRenderers, which fills iceServerList and sets factory. They
 * then run startNegotiation, whose factory!! needs that factory, before tracks, the data channel
 * or descriptions can act on peerConnection. Candidates reported by the observer collect in
 * iceCandidates, which getCandidates polls until both srflx and relay entries appear or time runs
 * out. A lost connection starts a ConnectionTimeoutTimer, and either failure or that timer's
 * expiry emits an ENDING request on the socket flow.
 */
package com.jalberio.im.component.voip.peer

import logging.Logger
import android.content.Context
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.CountDownTimer2
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.voip.domain.entity.RemoteRtcPeerData
import com.jalberio.im.component.voip.domain.entity.RtcServerData
import com.jalberio.im.component.voip.rtc.VoipSdpObserver
import com.jalberio.im.component.voip.socket.VoipSocket
import com.jalberio.im.component.voip.type.SessionType
import com.jalberio.im.component.voip.view.VoipActivity
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import com.jalberio.im.component.voip.domain.entity.RtcData as ConfigRequest
import com.jalberio.im.component.voip.extension.toJson
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import app.voip.VoipHeartbeat
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

class PeerService(private val context: Context, val socket: VoipSocket): PeerSessionController ,CoroutineScope {
    /**
     * Set to true once candidate collection counts as finished, whether by a valid set, timer
     * expiry or gathering COMPLETE; close() resets it.
     */
    private var candidatesReady = false
    /**
     * Holds either the channel this side creates in getStats or one opened by the remote peer
     * through onDataChannel, whichever came last; sends are dropped while it is null.
     */
    internal var dataChannel: DataChannel? = null
    /**
     * Only one candidate wait runs at a time, because getCandidates cancels the previous timer
     * before installing a new one.
     */
    private var candidateTimer: CountDownTimer2? = null
    private var ended = false
    /**
     * Non-null while a disconnect grace period is running; the null check in onConnectionChange
     * keeps repeated DISCONNECTED events from restarting it.
     */
    private var disconnectTimer: CountDownTimer2? = null
    /**
     * A copy-on-write list, so checkCandidatesValid can iterate it while onIceCandidate appends
     * new entries.
     */
    private val iceCandidates = CopyOnWriteArrayList<IceCandidate>()
    private var factory: PeerConnectionFactory? = null
    private var peerConnection: PeerConnection? = null

    override fun getFactory(): PeerConnectionFactory? = factory

    override fun setFactory(factory: PeerConnectionFactory?) {
        this.factory = factory
    }

    override fun getPeerConnection(): PeerConnection? = peerConnection
    /**
     * Holds the latest transceiver reported by onTrack; it starts as null, and collectors of the
     * StateFlow see only the most recent value.
     */
    val trackFlow = MutableStateFlow<RtpTransceiver?>(null)

    // 定义所有 STUN 服务器的 URL 列表
    private val iceServerUrls = listOf(
        "stun:stun.l.google.com:19302",
    )

    // 用于存储已构建的 ICE 服务器
    private val iceServers = iceServerUrls.map { url ->
        PeerConnection.IceServer.builder(url)
    }.map { it.createIceServer() }

    /**
     * This is the list handed to RTCConfiguration in startNegotiation. addIceServers appends to it
     * and nothing here clears it, so it must be filled before negotiation starts.
     */
    private val iceServerList = ArrayList<PeerConnection.IceServer>()

    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * 同时收集到 srflx 与 relay 候选时返回 true。
     */
    private fun checkCandidatesValid():Boolean{
        var stunCandidate:IceCandidate?=null
        for (c in iceCandidates) {
            // The match is a substring test on the lowercased candidate SDP, so a line containing
            // "typ srflx" counts as server-reflexive.
            if (c.sdp.lowercase().contains("srflx")) {
                stunCandidate = c
                break
            }
        }
        val isH = stunCandidate != null

        var relayCandidate:IceCandidate?=null
        for (c in iceCandidates){
            if (c.sdp.lowercase().contains("relay")) {
                relayCandidate = c
                break
            }
        }
        val isS = relayCandidate != null

        val info = "candidates srflx[$isH] relay[$isS]"
        // The result is posted to the voip log on every check, which means once per 500 ms tick
        // while getCandidates is waiting.
        LiveEventBus.get("event_voip_log", String::class.java).postDelay(info,0)
        return isH && isS
    }

    fun getIsEnded(): Boolean {
        return ended
    }

    fun getLocalDescription(): SessionDescription?{
        return peerConnection?.localDescription
    }

    private fun createAudioDeviceModule(): AudioDeviceModule {
        // Asks JavaAudioDeviceModule for hardware echo cancellation and hardware noise
        // suppression.
        val audioDevice = JavaAudioDeviceModule.builder(context)
            .setUseHardwareAcousticEchoCanceler(true)
            .setUseHardwareNoiseSuppressor(true)
            .createAudioDeviceModule()
        return audioDevice
    }

    /**
     * Audio reception is always requested. Video follows VoipActivity.isVideoCall at the
     * moment of the call, e.g. "false" for a voice-only call.
     */
    override fun getMediaConstraints(): MediaConstraints {
        val sdpMediaConstraints = MediaConstraints()
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true")
        )
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo",
                VoipActivity.isVideoCall.toString()
            )
        )
        return sdpMediaConstraints
    }

    /**
     * Suspends until the candidates are judged ready, then resumes with the iceCandidates list
     * itself rather than a copy, so close() clearing it also empties what the caller holds. The 10
     * s timer ticks every 500 ms. onTick, onFinish and the gathering-COMPLETE handler may each try
     * to resume, and the AtomicBoolean lets only the first succeed, because resuming a
     * continuation twice throws.
     */
    suspend fun getCandidates():List<IceCandidate>{
        return suspendCoroutine { cont ->
            val resumed = AtomicBoolean(false)
            try {
                candidateTimer?.cancel()
                candidateTimer = object :
                    CountDownTimer2(10000L,500L) {
                    override fun onTick(millisUntilFinished: Long) {
                        Logger.info("voip checkCandidatesValid thread:"+Thread.currentThread().name+" millisUntilFinished[$millisUntilFinished]")
                        if ( checkCandidatesValid()){
                            // Stops further ticks as soon as both candidate kinds are present.
                            cancel()
                            candidatesReady = true

                            // For example, if the set becomes valid at millisUntilFinished 8500,
                            // elapsed is 1500 ms, which is under 3000, so it waits another 2000 ms
                            // and resumes about 3.5 s after start. If it becomes valid at 6000,
                            // elapsed is 4000 ms and it resumes at once.
                            val elapsedTime = 10000L - millisUntilFinished
                            val info = "candidates consuming time[$elapsedTime ms]"
                            LiveEventBus.get("event_voip_log", String::class.java).postDelay(info,0)
                            if (elapsedTime < 3000L){
                                LiveEventBus.get("event_voip_log", String::class.java).postDelay("candidates wait[2000 ms]",0)
                                // runBlocking holds the thread running onTick for the 2 s delay,
                                // which gives gathering more time before the caller continues.
                                runBlocking {
                                    delay(2000L)
                                    LiveEventBus.get("event_voip_log", String::class.java).postDelay("candidates ready",0)
                                    if (resumed.compareAndSet(false, true)) cont.resume(iceCandidates)
                                }
                            }else{
                                LiveEventBus.get("event_voip_log", String::class.java).postDelay("candidates ready",0)
                                if (resumed.compareAndSet(false, true)) cont.resume(iceCandidates)
                            }
                        }
                    }

                    // At the 10 s limit the wait ends with whatever was gathered, even if srflx or
                    // relay is missing; the gathering-COMPLETE handler also calls this directly to
                    // end the wait early.
                    override fun onFinish() {
                        candidatesReady = true
                        if (resumed.compareAndSet(false, true)) cont.resume(iceCandidates)
                    }
                }
                candidateTimer?.start()
            } catch (ex: Exception) {
                Logger.error(ex)
            }
        }
    }

    /**
     * Builds iceServerList in this order: usable entries from the supplied data, then four fixed
     * STUN and TURN servers on ports 80 and 443, then the STUN list built from iceServerUrls. A
     * null iceServerData adds nothing from the first group.
     */
    private fun addIceServers(iceServerData: List<RtcServerData>?) {
        iceServerData?.forEach { ice ->
            // STUN/TURN URL 是必须的
            if (ice.urls.isNullOrEmpty()) return@forEach

            val builder = PeerConnection.IceServer.builder(ice.urls)
            // Credentials are set only when non-empty, so a STUN entry without them is still
            // accepted.
            if (!ice.username.isNullOrEmpty()) {
                builder.setUsername(ice.username)
            }
            if (!ice.credential.isNullOrEmpty()) {
                builder.setPassword(ice.credential)
            }
            val server = builder.createIceServer()
            iceServerList.add(server)
            Logger.debug("voip add deso ice server:$server")
        }

        val ICE_URL   = "stun:stun.voip-fallback.example:80"
        val TURN_URL  = "turn:turn.voip-fallback.example:80"
        val ICE_URL2  = "stun:stun.voip-fallback.example:443"
        val TURN_URL2 = "turn:turn.voip-fallback.example:443"
        val USERNAME  = "TURN_USERNAME_PLACEHOLDER"
        val CREDENTIAL= "TURN_CREDENTIAL_PLACEHOLDER"

        val stunServer80 = PeerConnection.IceServer.builder(ICE_URL).createIceServer()
        // The TURN entries carry the fixed credentials and a secure TLS certificate policy; the
        // STUN entries need neither.
        val turnServer80 = PeerConnection.IceServer
            .builder(TURN_URL)
            .setUsername(USERNAME)
            .setPassword(CREDENTIAL)
            .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
            .createIceServer()
        val stunServer443 = PeerConnection.IceServer
            .builder(ICE_URL2)
            .createIceServer()
        val turnServer443 = PeerConnection.IceServer
            .builder(TURN_URL2)
            .setUsername(USERNAME)
            .setPassword(CREDENTIAL)
            .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
            .createIceServer()
        iceServerList.apply {
            Logger.info("voip add constant ice server:$stunServer80")
            add(stunServer80)
            Logger.info("voip add constant ice server:$turnServer80")
            add(turnServer80)
            Logger.info("voip add constant ice server:$stunServer443")
            add(stunServer443)
            Logger.info("voip add constant ice server:$turnServer443")
            add(turnServer443)
        }

        // Appends the servers built from iceServerUrls at construction, by way of
        // ExtensionRunner.runTask.
        ExtensionRunner.runTask {
            iceServerList.addAll(this@PeerService.iceServers)
        }

        iceServerList.forEach {
            val info = "voip server final result:$it"
            Logger.debug(info)
        }
    }

    /**
     * Adds the ICE servers first and then runs the process-wide PeerConnectionFactory.initialize,
     * which WebRTC requires before PeerConnectionFactory.builder() is used in initVideoRenderers.
     */
    private fun initPeerConnectionFactory(context: Context, iceServerData: List<RtcServerData>?) {
        addIceServers(iceServerData)
        // The internal tracer is enabled, and the field trial turns on H.264 High Profile.
        val options = PeerConnectionFactory.InitializationOptions.builder(context)
            .setEnableInternalTracer(true)
            .setFieldTrials("WebRTC-H264HighProfile/Enabled/")
            .createInitializationOptions()

        PeerConnectionFactory.initialize(options)
    }

    /**
     * Once the description is applied, the observer reports success with this same description,
     * which lets createOffer and createAnswer forward their SDP to the caller. Nothing happens if
     * there is no peer connection.
     */
    fun setLocalDescription(it: SessionDescription, onSuccess: (msg: SessionDescription) -> Unit) {
        peerConnection?.setLocalDescription(
            LocalDescriptionObserver(onSuccess, it),
            it
        )
    }

    override fun sendSignal(signal: ConfigRequest) {
        // The signal is sent as a UTF-8 text frame with the binary flag set to false, the only
        // kind PeerDataChannelObserver parses; with no channel it is dropped.
        val data = signal.toJson().toByteArray()
        dataChannel?.send(
            DataChannel.Buffer(
                ByteBuffer.wrap(
                    data
                ), false
            )
        )
    }

    /**
     * Resets candidate state and cancels both timers before closing and disposing the channel and
     * the connection. Each handle is set to null, so later calls through ?. do nothing.
     */
    override fun close() {
        candidatesReady = false
        iceCandidates.clear()
        candidateTimer?.cancel()
        candidateTimer = null

        disconnectTimer?.cancel()
        disconnectTimer = null

        dataChannel?.close()
        dataChannel?.dispose()
        dataChannel = null

        Logger.debug("closing peer connection")
        peerConnection?.close()
        peerConnection?.dispose()
        peerConnection = null
    }

    /**
     * Creates the peer connection with an observer that feeds trackFlow, iceCandidates,
     * dataChannel and the disconnect handling.
     */
    override fun startNegotiation(onIceCandidate: (candidate: IceCandidate) -> Unit, onRenegotiation:()->Unit) {
        val pcObserver = object : VoipPeerConnectionObserver() {
            override fun onTrack(transceiver: RtpTransceiver?) {
                super.onTrack(transceiver)
                trackFlow.value = transceiver
            }

            override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState?) {
                super.onIceGatheringChange(iceGatheringState)
                val info = when (iceGatheringState) {
                    PeerConnection.IceGatheringState.NEW -> {
                        "PeerConnection ICE_NEW"
                    }
                    PeerConnection.IceGatheringState.GATHERING -> {
                        "PeerConnection ICE_GATHERING"
                    }
                    PeerConnection.IceGatheringState.COMPLETE -> {
                        "PeerConnection GATHERING_COMPLETE"
                    }
                    else -> {null}
                }
                info?.let {
                    LiveEventBus.get("event_voip_log", String::class.java).postDelay(it,0)
                }
                // Gathering COMPLETE ends any pending getCandidates wait at once by calling the
                // timer's onFinish, which resumes the continuation if nothing has resumed it yet.
                if (iceGatheringState?.name == "COMPLETE") {
                    candidatesReady = true
                    try {
                        candidateTimer?.onFinish()
                        candidateTimer?.cancel()
                        candidateTimer = null
                    } catch (ex: Exception) {
                        Logger.error(ex)
                    }
                }
            }

            override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState?) {
                super.onIceConnectionChange(iceConnectionState)

            }

            override fun onIceCandidate(candidate: IceCandidate) {
                super.onIceCandidate(candidate)
                val info = "PeerConnection onIceCandidate"
                LiveEventBus.get("event_voip_log", String::class.java).postDelay(info,0)
                // Each candidate is only stored here; getCandidates later hands the collected list
                // to its caller.
                iceCandidates.add(candidate)
            }

            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
                super.onConnectionChange(newState)
                // DISCONNECTED may recover, so instead of ending the call it announces the loss
                // and starts a 10 s ConnectionTimeoutTimer. The null check keeps a second
                // DISCONNECTED from restarting the countdown.
                if(newState?.name == "DISCONNECTED" && disconnectTimer == null){
                    LiveEventBus.get("event_peer_connection_disconnected", Boolean::class.java)
                        .postDelay(true, 0)
                    disconnectTimer = ConnectionTimeoutTimer(this@PeerService).start()
                }
                // Reaching CONNECTED, including recovery within the grace period, cancels the
                // timeout and logs round-trip times from the succeeded candidate pair.
                if (newState?.name == "CONNECTED") {
                    val info = "PeerConnection CONNECTED"
                    LiveEventBus.get("event_voip_log", String::class.java).postDelay(info,0)
                    disconnectTimer?.cancel()
                    disconnectTimer = null

                    ExtensionRunner.runTaskAsync {
                        peerConnection?.getStats { rtcStatsReport ->
                            val statsMap = rtcStatsReport.statsMap
                            for (key in statsMap.keys) {
                                val value = statsMap[key]
                                if (value?.type == "candidate-pair" &&
                                    value.members["state"] == "succeeded") {
                                    Logger.info("webrtc peer connection stats:$value")

                                    // Stats give round-trip times in seconds, so a value of 0.042
                                    // is logged as 42.0ms.
                                    val currentRtt = (value.members["currentRoundTripTime"] as Double) * 1000
                                    LiveEventBus.get("event_voip_log", String::class.java).postDelay("currentRoundTripTime : ${currentRtt}ms", 0)

                                    val totalRtt = (value.members["totalRoundTripTime"] as Double) * 1000
                                    LiveEventBus.get("event_voip_log", String::class.java).postDelay("totalRoundTripTime : ${totalRtt}ms", 0)
                                }
                            }
                        }
                    }
                }
                // FAILED ends the call at once with an ENDING request unless ended is already set,
                // and the grace timer is cancelled so it cannot emit a second request.
                if (!ended && newState?.name == "FAILED") {
                    LiveEventBus.get("event_voip_log", String::class.java).postDelay("PeerConnection CONNECTION_FAILED",0)
                    disconnectTimer?.cancel()
                    disconnectTimer = null
                    socket.messageFlow.tryEmit(
                        ConfigRequest(SessionType.ENDING)
                    )
                }
            }
            override fun onDataChannel(dataChannel: DataChannel?) {
                super.onDataChannel(dataChannel)
                // A channel opened by the remote peer replaces whatever dataChannel held, so later
                // sends go through it.
                this@PeerService.dataChannel = dataChannel
            }
            override fun onRenegotiationNeeded() {
                super.onRenegotiationNeeded()
                // Renegotiation is left entirely to the caller's callback.
                onRenegotiation.invoke()
            }
            override fun onAddStream(mediaStream: MediaStream) {
                super.onAddStream(mediaStream)
            }
            override fun onAddTrack(rtpReceiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {
                super.onAddTrack(rtpReceiver, mediaStreams)
            }
        }
        val rtc = PeerConnection.RTCConfiguration(iceServerList).apply {
            // Unified Plan with max-bundle carries all media over one transport, and CPU overuse
            // detection is turned off.
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            enableCpuOveruseDetection = false
        }
        // Needs factory to be set by initVideoRenderers or setFactory first, or factory!! throws.
        peerConnection = factory!!.createPeerConnection(rtc, pcObserver)
    }

    /**
     * Null tracks are skipped, so a voice call can pass no video track.
     */
    override fun attachTracks(audioTrack:AudioTrack?, videoTrack: VideoTrack?){
        audioTrack?.let {
            peerConnection?.addTrack(it)
        }
        videoTrack?.let {
            peerConnection?.addTrack(it)
        }
    }

    /**
     * Chains three steps: create the offer, set it as the local description, then call onSuccess.
     * The caller gets the offer only after it has been applied locally.
     */
    override fun createOffer(constraints: MediaConstraints, onSuccess: (msg: SessionDescription) -> Unit) {
        peerConnection?.createOffer(
            object : VoipSdpObserver() {
                override fun onCreateSuccess(sd: SessionDescription) {
                    super.onCreateSuccess(sd)
                    setLocalDescription(sd, onSuccess)
                }
            },
            constraints
        )
    }

    /**
     * On success the caller gets back rd itself; on failure onFailure runs before the failure is
     * logged.
     */
    override fun setRemoteDescription(
        rd: SessionDescription,
        onSuccess: (msg: SessionDescription) -> Unit,
        onFailure: () -> Unit
    ) {
        peerConnection?.setRemoteDescription(
            RemoteDescriptionObserver(
                onSuccess,
                rd,
                onFailure
            ),
            rd
        )
    }

    /**
     * Creates the audio module, initializes WebRTC and fills iceServerList, then builds and stores
     * the factory with an encoder and decoder that share rootEglBase's context. It must run before
     * startNegotiation.
     */
    override fun initVideoRenderers(
        rootEglBase: EglBase,
        iceServers: List<RtcServerData>?
    ) {
        val audioDevice = createAudioDeviceModule()
        initPeerConnectionFactory(context, iceServers)
        val factory_ = PeerConnectionFactory.builder()
            .apply {
                setAudioDeviceModule(audioDevice)
                // The encoder factory arguments turn the Intel VP8 encoder off and H.264 High
                // Profile on.
                setVideoEncoderFactory(
                    DefaultVideoEncoderFactory(
                        rootEglBase.eglBaseContext,
                        false,
                        true
                    )
                )
                setVideoDecoderFactory(DefaultVideoDecoderFactory(rootEglBase.eglBaseContext).apply {
                    // Logs each decoder codec this device supports.
                    for (codec in this.supportedCodecs) {
                        Logger.info("voip videodecoder support codec $codec")
                    }
                })
            }.createPeerConnectionFactory()

        factory = factory_

        audioDevice.release()
    }

    /**
     * Serializes the peer data with VoipHeartbeat.toJson2 and sends it as a text frame, the form
     * PeerDataChannelObserver accepts.
     */
    override fun handleRemotePeer(dataModel: RemoteRtcPeerData) {
        val data = VoipHeartbeat.toJson2(dataModel).toByteArray()
        dataChannel?.send(
            DataChannel.Buffer(
                ByteBuffer.wrap(
                    data
                ), false
            )
        )
    }

    /**
     * Creates this side's data channel with default Init settings and registers a
     * PeerDataChannelObserver so that incoming JSON reaches onRemoteData. The channel stays null
     * if no peer connection exists yet.
     */
    override fun getStats(onRemoteData: (RemoteRtcPeerData) -> Unit) {
        val dcInit = DataChannel.Init()
        val dcObserver = PeerDataChannelObserver(onRemoteData, this)
        dataChannel = peerConnection?.createDataChannel("3", dcInit)?.apply {
            registerObserver(dcObserver)
        }
    }

    /**
     * Uses the same chain as createOffer: the answer is set locally before onSuccess receives it.
     */
    override fun createAnswer(
        constraints: MediaConstraints,
        onSuccess: (msg: SessionDescription) -> Unit
    ) {
        peerConnection?.createAnswer(
            object : VoipSdpObserver() {
                override fun onCreateSuccess(sd: SessionDescription) {
                    super.onCreateSuccess(sd)
                    setLocalDescription(sd, onSuccess)
                }
            },
            constraints
        )
    }

    companion object{
        const val MAX_CANDIDATE_COUNT = 8
    }
}
