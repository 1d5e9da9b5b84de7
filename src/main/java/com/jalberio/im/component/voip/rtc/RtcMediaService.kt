/*
 * Sets up, controls and tears down the local and remote media of a WebRTC call: camera capture,
 * local audio and video tracks, remote video display, audio muting and call sounds. Call init
 * first, because it stores the render sinks, picks the camera capturer and creates the sound
 * player that later methods rely on. createAudioTrack and createVideoTrack build everything from
 * the PeerSessionController's factory, so that factory must exist when they run. attachRemoteVideo
 * and the muting methods read the controller's peerConnection, and remoteMediaValid can be awaited
 * until that connection carries remote media. dispose releases the sources, capturer, helper and
 * EGL context, and nulls the controller's shared factory.
 */
package com.jalberio.im.component.voip.rtc

import android.content.Context
import android.net.Uri
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.voip.peer.PeerSessionController
import com.jalberio.im.component.voip.view.VoipActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import logging.Logger
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpParameters
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import app.res2.RawRes2
import sound.SoundPlayer
import kotlin.coroutines.CoroutineContext

class RtcMediaService(
    private val context: Context,
    private val peerManager: PeerSessionController
) : CoroutineScope {
    /**
     * Each read of this property builds a new Job combined with the IO dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.IO

    var localAudioTrack: AudioTrack? = null
    var localVideoTrack: VideoTrack? = null
    private var remoteVideoTrack: VideoTrack? = null
    private var videoSource: VideoSource? = null
    private var audioSource: AudioSource? = null
    private var videoCapturer: VideoCapturer? = null
    private var eglBase: EglBase? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var soundPlayer: SoundPlayer? = null
    private var localSink: VideoSink? = null
    private var remoteSink: VideoSink? = null

    /**
     * Capture format used by both createVideoTrack and startCapture: 720x480 at 15 fps.
     */
    private val VIDEO_WIDTH = 720
    private val VIDEO_HEIGHT = 480
    private val VIDEO_FPS = 15
    /**
     * Limits written into the video sender's first encoding by findRemoteVideoTrack: 800,000 bps
     * max, 200,000 bps min, 15 fps.
     */
    private val MAX_BITRATE = 800 * 1000
    private val MIN_BITRATE = 200 * 1000
    private val MAX_FRAMERATE = 15

    /**
     * createCameraCapturer sets this flag and switchCamera updates it after a successful switch,
     * so it always reflects the last camera known to be active.
     */
    private var isFrontCamera = true
    /**
     * Stays true while a switch is pending, so repeated taps are ignored until a switch handler
     * callback clears it.
     */
    private var isSwitchingCamera = false

    /**
     * Must run before createVideoTrack, which initializes and starts the capturer chosen here; the
     * sinks saved here receive local and remote frames later.
     */
    fun init(localSink: VideoSink?, remoteSink: VideoSink?, eglBase: EglBase) {
        this.localSink = localSink
        this.remoteSink = remoteSink
        this.videoCapturer = createCameraCapturer(Camera1Enumerator(false))
        this.eglBase = eglBase
        this.soundPlayer = SoundPlayer(RtcMediaService::class.java.simpleName)
    }

    fun createAudioTrack(): AudioTrack? {
        // Hardware echo cancelling and noise suppression come from the audio device module that
        // the peer manager's factory was built with; source and track both come from that factory.
        audioSource = peerManager.factory?.createAudioSource(MediaConstraints())
        // When the controller's factory is null, both the source and the track end up null and
        // this returns null.
        localAudioTrack = peerManager.factory?.createAudioTrack("wm_audio_track", audioSource)
        return localAudioTrack
    }

    /**
     * Makes two passes over the device names. The first pass takes any camera that is not
     * back-facing, and the second takes a back-facing one; the first capturer created wins and
     * sets isFrontCamera. For example, with names [back "0", front "1"] the first pass returns "1"
     * and the flag is true. If the list is empty or every creation yields null, this returns null
     * and leaves the flag unchanged.
     */
    fun createCameraCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        val deviceNames = enumerator.deviceNames
        Logger.d("Looking for other cameras.")
        for (deviceName in deviceNames) {
            if (!enumerator.isBackFacing(deviceName)) {
                Logger.d("Creating other camera captor.")
                val captor = enumerator.createCapturer(deviceName, null)
                if (captor != null) {
                    isFrontCamera = true
                    return captor
                }
            }
        }
        Logger.d("Looking for back facing cameras.")
        for (deviceName in deviceNames) {
            if (enumerator.isBackFacing(deviceName)) {
                Logger.d("Creating back facing camera captor.")
                val captor = enumerator.createCapturer(deviceName, null)
                if (captor != null) {
                    isFrontCamera = false
                    return captor
                }
            }
        }
        return null
    }

    /**
     * Builds a texture helper on the shared EGL context and a video source with a
     * VoipVideoProcessor, then wires the capturer into the source's observer. Passing startCapture
     * false defers frames until startCapture is called. If no capturer exists, a track is still
     * created but nothing is fed into its source.
     */
    fun createVideoTrack(eglBase: EglBase, startCapture: Boolean = true): VideoTrack? {
        surfaceTextureHelper =
            SurfaceTextureHelper.create("media_thread", eglBase.eglBaseContext)
        videoSource = peerManager.factory?.createVideoSource(videoCapturer?.isScreencast ?: false)
        videoSource?.setVideoProcessor(VoipVideoProcessor())
        videoCapturer?.let {
            it.initialize(surfaceTextureHelper, context, videoSource?.capturerObserver)
            if (startCapture) {
                it.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS)
            }
        }

        localVideoTrack =
            peerManager.factory?.createVideoTrack("wm_video_track", videoSource)
        localVideoTrack?.setEnabled(true)
        // The local preview sees exactly what the track carries, processor output included.
        localVideoTrack?.addSink(localSink)

        return localVideoTrack
    }


    fun startCapture(){
        videoCapturer?.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS)
    }

    fun stopCapture() {
        videoCapturer?.stopCapture()
    }

    fun stopRingtone(){
        soundPlayer?.stop()
    }

    /**
     * Capture stops before the capturer is disposed, and a failing stopCapture is only logged so
     * teardown continues. The source is disposed after its capturer, and the factory only after
     * the sources made from it.
     */
    fun dispose() {
        soundPlayer?.stop()

        audioSource?.dispose()
        audioSource = null

        videoCapturer?.let {
            try {
                it.stopCapture()
            } catch (e: Exception) {
                Logger.e(e)
            }

            it.dispose()
            videoCapturer = null
        }
        videoSource?.dispose()
        videoSource = null
        surfaceTextureHelper?.dispose()
        localSink = null
        remoteSink = null
        coroutineContext.cancel()

        // Because the field on the shared controller is nulled, later createAudioTrack or
        // createVideoTrack calls return null until the controller gets a new factory.
        peerManager.factory?.dispose()
        peerManager.factory = null
        eglBase?.release()

        // Tracing shutdown catches Throwable so an error there cannot escape dispose after the
        // media objects are already released.
        try {
            PeerConnectionFactory.stopInternalTracingCapture()
            PeerConnectionFactory.shutdownInternalTracer()
        } catch (t: Throwable) {
            Logger.e(t)
        }
    }

    /**
     * Does nothing without a capturer, when VoipActivity is not active, or while a switch is
     * pending. The target is the first camera of the opposite facing. For example, if the front
     * camera is active and the names are [front "1", back "0"], the target is "0". On success
     * isFrontCamera becomes ("0" == "1"), which is false.
     */
    fun switchCamera() {
        if (videoCapturer == null || !VoipActivity.isActive() || isSwitchingCamera) {
            return
        }
        (videoCapturer as? CameraVideoCapturer)?.let {
            val enumerator = Camera1Enumerator()
            var frontCameraName: String? = null
            var backCameraName: String? = null
            val names = enumerator.deviceNames
            // Inside this forEach, it is a device name; the switchCamera call below uses the outer
            // it, the capturer.
            names.forEach {
                if (frontCameraName == null && enumerator.isFrontFacing(it)) {
                    frontCameraName = it
                }
                if (backCameraName == null && enumerator.isBackFacing(it)) {
                    backCameraName = it
                }
            }

            val toSwitchCameraName = if (isFrontCamera) backCameraName else frontCameraName
            isSwitchingCamera = true
            it.switchCamera(
                object : CameraVideoCapturer.CameraSwitchHandler {
                    override fun onCameraSwitchDone(isSwitched: Boolean) {
                        Logger.d("voip switch camera complete [${isSwitched}]")
                        isSwitchingCamera = false
                        isFrontCamera = toSwitchCameraName == frontCameraName
                    }

                    override fun onCameraSwitchError(errorDescription: String?) {
                        Logger.d("voip switch camera error [${errorDescription}]")
                        isSwitchingCamera = false
                    }
                },
                toSwitchCameraName
            )
        }
    }

    /**
     * Only acts while VoipActivity is active. The remote track is enabled and then fed into
     * remoteSink when that sink was given to init.
     */
    fun attachRemoteVideo() {
        if (VoipActivity.isActive()) {
            remoteVideoTrack = findRemoteVideoTrack()
            remoteVideoTrack?.setEnabled(true)
            Logger.d("voip stream flow received remoteVideoTrack[${remoteVideoTrack}]")
            remoteSink?.let {
                Logger.d("voip stream flow received remoteVideoTrack[${remoteVideoTrack}] addSink")
                remoteVideoTrack?.addSink(it)
            }
        }
    }


    /**
     * Besides finding the remote track, this retunes every local video sender. It keeps resolution
     * under degradation and caps the first encoding at the bitrate limits. It also scales
     * resolution down by 2, so 720x480 capture is sent as 360x240, and logs each step over the
     * event bus. It returns the first receiver track that is a VideoTrack, or null.
     */
    fun findRemoteVideoTrack(): VideoTrack? {
        peerManager.peerConnection?.senders?.let {
            for (rtpSender in it) {
                if (rtpSender.track()?.kind() == "video") {
                    val parameters = rtpSender.parameters
                    parameters?.degradationPreference =
                        RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION
                    LiveEventBus.get(
                        "event_voip_log",
                        String::class.java
                    ).postDelay("DegradationPreference: MAINTAIN_RESOLUTION", 0)

                    parameters?.encodings?.get(0)?.run {
                        maxBitrateBps = MAX_BITRATE
                        minBitrateBps = MIN_BITRATE
                        maxFramerate = MAX_FRAMERATE
                        scaleResolutionDownBy = 2.0
                        LiveEventBus.get(
                            "event_voip_log",
                            String::class.java
                        ).postDelay("Bitrate & FPS changed successfully", 0)
                    }
                    // Writes the edited parameters back to the sender.
                    parameters?.let { rtpSender.setParameters(it) }
                }
            }
        }

        if (!peerManager.peerConnection?.transceivers.isNullOrEmpty()) {
            for (transceiver in peerManager.peerConnection?.transceivers!!) {
                val track = transceiver.receiver.track()
                if (track is VideoTrack) {
                    return track
                }
            }
        }

        return null
    }

    /**
     * Silences received audio and also disables the local microphone track. The method only acts
     * when at least one transceiver exists, so with none the local track keeps its state.
     */
    fun muteRemoteAudio() {
        if (!peerManager.peerConnection?.transceivers.isNullOrEmpty()) {
            for (transceiver in peerManager.peerConnection?.transceivers!!) {
                val track = transceiver.receiver.track()
                if (track is AudioTrack) {
                    track.setEnabled(false)
                }
            }
            localAudioTrack?.setEnabled(false)
        }
    }

    /**
     * Mirror of muteRemoteAudio: it re-enables received audio and the local track, again only when
     * a transceiver exists.
     */
    fun unmuteRemoteAudio() {
        if (!peerManager.peerConnection?.transceivers.isNullOrEmpty()) {
            for (transceiver in peerManager.peerConnection?.transceivers!!) {
                val track = transceiver.receiver.track()
                if (track is AudioTrack) {
                    track.setEnabled(true)
                }
            }
            localAudioTrack?.setEnabled(true)
        }
    }

    // 0: call accepted, 1: call ended, 2: ringing (looped)
    fun playCallSound(soundType: Int) {
        // Builds an android.resource URI from the package name and a raw resource id. Types 0 and
        // 1 play once, type 2 loops until stopRingtone or dispose, and any other value plays
        // nothing.
        when (soundType) {
            0 -> {
                val uri = Uri.parse(
                    "android.resource://" + WmApp.appContext.packageName + "/" + RawRes2.call_accept
                )
                soundPlayer?.play(uri, false)
            }
            1 -> {
                val uri = Uri.parse(
                    "android.resource://" + WmApp.appContext.packageName + "/" + RawRes2.call_ended
                )
                soundPlayer?.play(uri, false)
            }
            2 -> {
                val uri = Uri.parse(
                    "android.resource://" + WmApp.appContext.packageName + "/" + RawRes2.call_ringing
                )
                soundPlayer?.play(uri, true)
            }
        }

    }

    // Polls every 200 ms until a remote track exists while the peer connection is connected.
    suspend fun remoteMediaValid(): Boolean = withContext(Dispatchers.IO) {
        // Returns false at once when AppStatusManager reports the process killed. Otherwise there
        // is no timeout: the loop ends only on success or an exception.
        if (AppStatusManager.isProcessKilled()) return@withContext false
        var remoteMediaTrack: MediaStreamTrack?
        try {
            while (true) {
                if (!peerManager.peerConnection?.transceivers.isNullOrEmpty()) {
                    for (transceiver in peerManager.peerConnection?.transceivers!!) {
                        remoteMediaTrack = transceiver.receiver.track()
                        val senderTrack = transceiver.sender.track() != null
                        val state = peerManager.peerConnection?.connectionState()?.name
                        Logger.d("voip check before start sender track valid[${senderTrack}], state[${state}]")
                        // Success needs a receiver track on any transceiver plus a connection
                        // state whose enum name is exactly CONNECTED; the sender track is only
                        // logged.
                        if (remoteMediaTrack != null && peerManager.peerConnection?.connectionState()?.name == "CONNECTED") {
                            return@withContext true
                        }
                    }
                }
                delay(200)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(e.message ?: "")
        }
        return@withContext false
    }

}
