/*
 * Base PeerConnection.Observer that writes each signalling, ICE, connection, stream, data-channel
 * and track callback to the debug log. Only the selected-candidate-pair change does more: it
 * builds a multi-line summary of the local candidate, remote candidate and reason, and also posts
 * that text on the "event_voip_log" LiveEventBus channel for other listeners. Subclasses override
 * the callbacks they must act on.
 */
package com.jalberio.im.component.voip.peer;

import logging.Logger;

import com.jeremyliao.liveeventbus.LiveEventBus;

import kotlin.text.StringsKt;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

/**
 * PeerConnection 状态监听，记录各回调日志
 */
public abstract class VoipPeerConnectionObserver implements PeerConnection.Observer {

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logger.d("voip peer connection observer onSignalingChange : " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Logger.d("voip peer connection observer onIceConnectionChange : " + iceConnectionState);
    }


    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        Logger.d("voip peer connection observer onIceConnectionReceivingChange : " + b);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Logger.d("voip peer connection observer onIceGatheringChange : " + iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // The candidate is only logged here; nothing in this class passes it on to the remote
        // side, so a subclass override has to do that.
        Logger.d("voip peer connection observer onIceCandidate : " + iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        Logger.d("voip peer connection observer onIceCandidatesRemoved");
    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        // trimIndent strips the shared leading spaces and the blank first and last lines, leaving
        // six lines: a header, the method name, local, remote, reason and a footer. If event is
        // null, each of the three fields prints as "null".
        String log = StringsKt.trimIndent("\n            ------ candidates pair ---------\n            voip peer connection observer onSelectedCandidatePairChanged\n            local:" +
                (event != null ? event.local : null) +
                "\n            remote:" +
                (event != null ? event.remote : null) +
                "\n            reason:" +
                (event != null ? event.reason : null) +
                "\n            ------ candidates pair ---------\n        ");

        Logger.d(log);

        // The same text goes onto the bus with zero delay, so String subscribers of
        // "event_voip_log" receive each pair change that is logged here.
        LiveEventBus.get("event_voip_log", String.class).postDelay(log, 0L);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Logger.d("voip peer connection observer onAddStream");
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Logger.d("voip peer connection observer onRemoveStream");
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Logger.d("voip peer connection observer onDataChannel");
    }

    @Override
    public void onRenegotiationNeeded(){
        Logger.d("voip peer connection observer onRenegotiationNeeded");
    }


    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        Logger.d("voip peer connection observer onAddTrack");
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        // The transceiver is printed through its toString.
        Logger.d("voip peer connection observer onTrack transceiver: " + transceiver);
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        // The interface default runs first, then the log line. This log line uses the
        // onStandardizedIceConnectionChange label, so searching for that label finds both
        // connection-state and standardized ICE-state changes.
        PeerConnection.Observer.super.onConnectionChange(newState);
        Logger.d("voip peer connection observer onStandardizedIceConnectionChange : " + newState);
    }

    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
        PeerConnection.Observer.super.onStandardizedIceConnectionChange(newState);
        Logger.d("voip peer connection observer onStandardizedIceConnectionChange : " + newState);
    }
}
