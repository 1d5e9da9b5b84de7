/*
 * Implements every PeerConnection callback as a single Timber debug line, so it can be passed
 * wherever an observer is required without acting on connection events. No state is kept. No
 * candidate, stream, channel or track is forwarded anywhere, so nothing in this class sends
 * candidates, attaches media or answers renegotiation.
 */
package com.jalberio.im.component.voip.peer

import org.webrtc.CandidatePairChangeEvent
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import timber.log.Timber

class DefaultPeerObserver : PeerConnection.Observer {

    override fun onSignalingChange(newState: PeerConnection.SignalingState?) {
        Timber.d("voip peer connection observer onSignalingChange : $newState")
    }

    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
        Timber.d("voip peer connection observer onIceConnectionChange : $newState")
    }

    override fun onStandardizedIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
        // These two callbacks call the interface's default implementation before logging; every
        // other callback here only logs.
        super.onStandardizedIceConnectionChange(newState)
        Timber.d("voip peer connection observer onStandardizedIceConnectionChange : $newState")
    }

    override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
        super.onConnectionChange(newState)
        Timber.d("voip peer connection observer onConnectionChange : $newState")
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        Timber.d("voip peer connection observer onIceConnectionReceivingChange : $receiving")
    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {
        Timber.d("voip peer connection observer onIceGatheringChange : $newState")
    }

    /**
     * The candidate's string form goes into the log, but the candidate is not added to a peer or
     * sent to the other side.
     */
    override fun onIceCandidate(candidate: IceCandidate) {
        Timber.d("voip peer connection observer onIceCandidate : $candidate")
    }

    /**
     * The callbacks from here down log only the event name and never read their arguments, so a
     * null array, event, stream, channel, receiver or transceiver passes through harmlessly.
     */
    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
        Timber.d("voip peer connection observer onIceCandidatesRemoved")
    }

    override fun onSelectedCandidatePairChanged(event: CandidatePairChangeEvent?) {
        Timber.d("voip peer connection observer onSelectedCandidatePairChanged")
    }

    override fun onAddStream(stream: MediaStream) {
        Timber.d("voip peer connection observer onAddStream")
    }

    override fun onRemoveStream(stream: MediaStream?) {
        Timber.d("voip peer connection observer onRemoveStream")
    }

    override fun onDataChannel(dataChannel: DataChannel?) {
        Timber.d("voip peer connection observer onDataChannel")
    }

    /**
     * The need to renegotiate is logged, but no new offer is created in response.
     */
    override fun onRenegotiationNeeded() {
        Timber.d("voip peer connection observer onRenegotiationNeeded")
    }

    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
        Timber.d("voip peer connection observer onAddTrack")
    }

    override fun onTrack(transceiver: RtpTransceiver?) {
        Timber.d("voip peer connection observer onTrack")
    }
}
