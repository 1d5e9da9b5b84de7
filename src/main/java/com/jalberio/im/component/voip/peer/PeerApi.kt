/*
 * Declares the operations of one WebRTC peer wrapper. A factory is built from an EGL context and a
 * server list, then the peer connection is created with ICE-candidate and negotiation callbacks.
 * After that a data channel carrying RtcData is opened, offers, answers, descriptions and
 * candidates are exchanged, and finally the peer is closed. A PeerConnection comes from a
 * PeerConnectionFactory, so createFactory must precede createPeer.
 */
package com.jalberio.im.component.voip.peer

import com.jalberio.im.component.voip.domain.entity.RtcData
import com.jalberio.im.component.voip.domain.entity.RtcServerData
import kotlinx.coroutines.flow.MutableStateFlow
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

interface PeerApi {

    /**
     * This holds the current media stream as observable state and is null until one is set;
     * because it is a var, the flow itself can also be replaced.
     */
    var stream: MutableStateFlow<MediaStream?>

    fun createFactory(eglBase: EglBase?, servers: List<RtcServerData>?)

    fun createPeer(
        onIceCandidate: (IceCandidate?) -> Unit, onNegotiationNeeded: () -> Unit
    )

    fun createChannel(onChannelMessage: (RtcData?) -> Unit)

    fun sendMessage(rtcData: RtcData?)

    fun sendOffer(
        constraints: MediaConstraints?,
        onSuccess: (SessionDescription?) -> Unit,
    )

    fun sendAnswer(
        constraints: MediaConstraints?,
        onSuccess: (SessionDescription?) -> Unit,
    )

    fun onIceCandidateReceived(candidate: IceCandidate?)

    fun addTrack(audioTrack: AudioTrack?, videoTrack: VideoTrack?)

    fun close()

    fun addStream(stream: MediaStream?)

    /**
     * Both callbacks default to no-ops, so callers may apply a remote description without handling
     * success or failure.
     */
    fun onRemoteSdp(
        sdp: SessionDescription?,
        onSuccess: (SessionDescription) -> Unit = {},
        onFailed: () -> Unit = {},
    )

    fun setLocalSdp(
        sdp: SessionDescription?,
        onSuccess: (SessionDescription?) -> Unit,
    )

    var peerConnection: PeerConnection?

    var factory: PeerConnectionFactory?

    val constraints: MediaConstraints?

    val localSdp: SessionDescription?
}
