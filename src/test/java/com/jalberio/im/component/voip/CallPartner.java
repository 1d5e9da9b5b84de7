/*
 * Plays the far side of a call in tests, using a WebRTC peer connection whose descriptions it
 * passes through the NativeClass core it is given. Offers and answers made here go to the core,
 * and the remote description is read back from it. Call call or answer first, then start, then
 * hangUp. Each WebRTC create and set step is asynchronous, so local polls for the created
 * description and then waits for ICE gathering, which puts the gathered candidates into the
 * description handed to the core.
 */
package com.jalberio.im.component.voip;

import static org.junit.Assert.assertTrue;

import com.jalberio.im.component.voip.peer.DefaultPeerObserver;
import com.jalberio.sdk.deso.NativeClass;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** The partner's phone in a call: one peer connection, signalled through the partner's own core. */
public final class CallPartner {
    private final NativeClass core;
    private final int peer;
    private final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    /**
     * With an empty ICE server list there is no STUN or TURN server, so gathering finds only the
     * machine's own host candidates.
     */
    private final PeerConnection pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(Collections.emptyList()), new DefaultPeerObserver());

    public CallPartner(NativeClass core, int peer) {
        this.core = core;
        this.peer = peer;
        // The audio track is added in the constructor, before any offer or answer is made, so
        // every description this side makes has an audio section.
        pc.addTrack(factory.createAudioTrack("partner_audio", factory.createAudioSource(new MediaConstraints())));
    }

    /** Calls the account: an offer with a data channel, as the call screen's peer makes one. */
    public void call() throws Exception {
        call(false);
    }

    /** Calls the account, by video when [video]. */
    public void call(boolean video) throws Exception {
        // The data channel has to exist before createOffer, or the offer would have no data
        // section.
        pc.createDataChannel("3", new DataChannel.Init());
        // The one-element array lets the anonymous observer pass the created description back to
        // this thread, which polls it in local.
        SessionDescription[] made = new SessionDescription[1];
        MediaConstraints constraints = new MediaConstraints();
        if (video) constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        pc.createOffer(observer(made), constraints);
        local(made);
        // The local description is read only after local has waited for gathering, so the text
        // sent includes the candidates found.
        assertTrue(core.osnWebrtcOffer(peer, bytes(pc.getLocalDescription().description), 0));
    }

    /** Answers the account's ringing call. */
    public void answer() throws Exception {
        // Reading with 0 gives the offer here, while start reads with 1 and uses the result as the
        // answer.
        String offer = new String(core.osnWebrtcGetSpd(peer, 0), StandardCharsets.UTF_8);
        pc.setRemoteDescription(observer(null), new SessionDescription(SessionDescription.Type.OFFER, offer));
        SessionDescription[] made = new SessionDescription[1];
        pc.createAnswer(observer(made), new MediaConstraints());
        local(made);
        assertTrue(core.osnWebrtcAnswer(peer, bytes(pc.getLocalDescription().description)));
    }

    /** Takes the account's answer (when this side called) and starts talking once the core reports the call ready. */
    public void start() throws Exception {
        // The remote description is still null only when this side made the offer; after answer it
        // already holds the account's offer.
        if (pc.getRemoteDescription() == null) {
            String answer = new String(core.osnWebrtcGetSpd(peer, 1), StandardCharsets.UTF_8);
            pc.setRemoteDescription(observer(null), new SessionDescription(SessionDescription.Type.ANSWER, answer));
        }
        // Polls for at most 50 × 100 ms = 5 s for state 6 or 7, then calls osnWebrtcStart either
        // way and leaves it to the assert.
        for (int i = 0; i < 50 && state() != 6 && state() != 7; i++) Thread.sleep(100);
        assertTrue(core.osnWebrtcStart(peer));
    }

    public int state() {
        return core.osnWebrtcGetState(peer);
    }

    public void hangUp() {
        // The core's session is closed before the local connection.
        core.osnWebrtcClose(peer);
        pc.close();
    }

    private void local(SessionDescription[] made) throws Exception {
        // Waits at most 500 × 20 ms = 10 s; the observer ignores a creation failure, so after that
        // made[0] can still be null when it is set.
        for (int i = 0; i < 500 && made[0] == null; i++) Thread.sleep(20);
        pc.setLocalDescription(observer(null), made[0]);
        // Another wait of up to 10 s for gathering to complete; if that time runs out, the
        // description holds only the candidates found so far.
        for (int i = 0; i < 500 && pc.iceGatheringState() != PeerConnection.IceGatheringState.COMPLETE; i++) Thread.sleep(20);
    }

    /**
     * Null is passed only for set steps, and those report through onSetSuccess or onSetFailure,
     * never through onCreateSuccess.
     */
    private static SdpObserver observer(SessionDescription[] made) {
        return new SdpObserver() {
            public void onCreateSuccess(SessionDescription sdp) { made[0] = sdp; }
            public void onSetSuccess() { }
            public void onCreateFailure(String error) { }
            public void onSetFailure(String error) { }
        };
    }

    /**
     * Encodes as UTF-8, the same charset answer and start use to decode what the core returns.
     */
    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
