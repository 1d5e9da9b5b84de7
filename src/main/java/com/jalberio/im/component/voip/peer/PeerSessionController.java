/*
 * Defines what a WebRTC peer session offers its callers: sending signals, starting negotiation,
 * access to the PeerConnection and its factory, attaching local audio and video tracks, setting up
 * remote video renderers, handling remote peer data, stats, and SDP offer, answer and
 * remote-description steps. Results come back through Kotlin function callbacks, not return
 * values. A static helper lets callers leave out the success or failure callback of
 * setRemoteDescription; it uses a bitmask to fill the missing ones with no-op handlers before
 * forwarding.
 */
package com.jalberio.im.component.voip.peer;

import com.jalberio.im.component.voip.domain.entity.RemoteRtcPeerData;
import com.jalberio.im.component.voip.domain.entity.RtcServerData;

import errors.UnsupportedCallThrower;

import java.util.List;

import com.jalberio.im.component.voip.domain.entity.RtcData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public interface PeerSessionController {

    void sendSignal(RtcData config) throws JSONException;

    void startNegotiation(Function1<? super IceCandidate, Unit> onSuccess, Function0<Unit> onFailure);

    PeerConnection getPeerConnection();

    PeerConnectionFactory getFactory();

    void attachTracks(AudioTrack audioTrack, VideoTrack videoTrack);

    void initVideoRenderers(EglBase eglBase, List<RtcServerData> videoTrackList);

    void setFactory(PeerConnectionFactory factory);

    MediaConstraints getMediaConstraints();

    void handleRemotePeer(RemoteRtcPeerData remotePeerData);

    void getStats(Function1<? super RemoteRtcPeerData, Unit> onSuccess);

    void close();

    void setRemoteDescription(
            SessionDescription sdp,
            Function1<? super SessionDescription, Unit> onSuccess,
            Function0<Unit> onFailure
    );

    // 按位掩码 i 为未传入的回调填充默认值
    static void setRemoteDescription$default(PeerSessionController peerSessionController, SessionDescription sessionDescription, Function1 onSuccess, Function0 onFailure, int i, Object obj) {
        // A non-null last argument means a super call with default arguments was requested. That
        // is rejected through UnsupportedCallThrower, and nothing is forwarded.
        if (obj != null) {
            UnsupportedCallThrower.raise("Super calls with default arguments not supported in this target, function: onRemoteSdp");
            return;
        }
        // Bit 2 marks onSuccess as left out and bit 4 marks onFailure. For example, i = 6 replaces
        // both callbacks, and i = 0 keeps both of the caller's.
        if ((i & 2) != 0) {
            onSuccess = (Function1<SessionDescription, Unit>) PeerSessionController::ignoreSuccess;
        }
        if ((i & 4) != 0) {
            onFailure = PeerSessionController::ignoreFailure;
        }
        peerSessionController.setRemoteDescription(sessionDescription, onSuccess, onFailure);
    }

    void createAnswer(MediaConstraints constraints, Function1<? super SessionDescription, Unit> onSuccess);

    void createOffer(MediaConstraints constraints, Function1<? super SessionDescription, Unit> onSuccess);



    // 空占位实现，作为默认参数使用
    static Unit ignoreSuccess(SessionDescription sessionDescription) {
        // Returning Unit lets this method serve as a Function1<SessionDescription, Unit> method
        // reference; the description it receives is discarded.
        return Unit.INSTANCE;
    }

    static Unit ignoreFailure() {
        return Unit.INSTANCE;
    }
}
