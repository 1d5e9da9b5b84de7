// Stand-in for WebRTC's PeerConnection (org.webrtc): no native engine and no network. Each connection writes a token
// of its own into its SDP; once two connections in this process hold each other's description (and have gathered
// their one host candidate), they connect: tracks are announced, video frames and data-channel messages pass between
// them. Closing one side leaves the other DISCONNECTED, as a lost peer would.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) { }

        default void onConnectionChange(PeerConnectionState newState) { }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) { }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) { }

        default void onRemoveTrack(RtpReceiver receiver) { }

        default void onTrack(RtpTransceiver transceiver) { }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;
        public final String hostname;

        IceServer(Builder b) {
            urls = b.urls;
            username = b.username;
            password = b.password;
            tlsCertPolicy = b.tlsCertPolicy;
            hostname = b.hostname;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(new ArrayList<>(urls));
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "] [" + tlsCertPolicy + "] [" + hostname + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";
            private TlsCertPolicy tlsCertPolicy = TlsCertPolicy.TLS_CERT_POLICY_SECURE;
            private String hostname = "";

            Builder(List<String> urls) {
                if (urls == null || urls.isEmpty()) throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy policy) {
                this.tlsCertPolicy = policy;
                return this;
            }

            public Builder setHostname(String hostname) {
                this.hostname = hostname;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(this);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public boolean enableCpuOveruseDetection = true;
        public boolean enableDtlsSrtp = true;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final String TOKEN = "a=x-inproc-peer:";
    private static final Object LOCK = new Object();
    private static final Map<String, PeerConnection> REGISTRY = new ConcurrentHashMap<>();

    private final Observer observer;
    private final String token = UUID.randomUUID().toString();
    private final long sessionId = Math.abs(ThreadLocalRandom.current().nextLong());
    private final AtomicInteger mids = new AtomicInteger();
    private final CopyOnWriteArrayList<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private final List<VideoSink> forwards = new ArrayList<>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
    private volatile String candidateLine;
    private volatile PeerConnection other;
    private volatile boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        // The configuration is ignored in this stub, so ICE servers, SDP semantics and bundle
        // policy have no effect, unlike in WebRTC.
        this.observer = observer;
        REGISTRY.put(token, this);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public IceGatheringState iceGatheringState() {
        return iceGatheringState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    public List<RtpSender> getSenders() {
        List<RtpSender> list = new ArrayList<>();
        for (RtpTransceiver t : transceivers) list.add(t.getSender());
        return list;
    }

    public List<RtpReceiver> getReceivers() {
        List<RtpReceiver> list = new ArrayList<>();
        for (RtpTransceiver t : transceivers) list.add(t.getReceiver());
        return list;
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, Collections.emptyList());
    }

    /**
     * Neither this nor removeTrack fires onRenegotiationNeeded here, unlike WebRTC, which signals
     * that a new offer is needed.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null) throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        synchronized (LOCK) {
            RtpTransceiver t = transceiverOf(track.kind(), true);
            if (t.getSender().track() != null) t = newTransceiver(track.kind());
            t.getSender().setTrack(track, false);
            return t.getSender();
        }
    }

    public boolean removeTrack(RtpSender sender) {
        return sender != null && sender.setTrack(null, false);
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate is ignored here, and the result is true unless the connection is closed;
        // WebRTC parses the candidate and adds it to the connectivity checks.
        return candidate != null && !closed;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        // Ignores the candidates; WebRTC removes them from its checks.
        return !closed;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        if (closed) return null;
        DataChannel dc = new DataChannel(label, init != null && init.id >= 0 ? init.id : dataChannels.size() * 2 + 1);
        dataChannels.add(dc);
        PeerConnection peer = other;
        if (peer != null) Signaling.post(() -> openChannels(this, peer));
        return dc;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // Only OfferToReceiveAudio and OfferToReceiveVideo are read, and the offer carries fixed
        // opus and VP8 lines with no ICE credentials or fingerprint, unlike the full SDP WebRTC
        // produces.
        Signaling.post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("PeerConnection is closed.");
                return;
            }
            boolean audio;
            boolean video;
            synchronized (LOCK) {
                if ("true".equalsIgnoreCase(find(constraints, "OfferToReceiveAudio"))) transceiverOf("audio", true);
                if ("true".equalsIgnoreCase(find(constraints, "OfferToReceiveVideo"))) transceiverOf("video", true);
                audio = transceiverOf("audio", false) != null;
                video = transceiverOf("video", false) != null;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(audio, video, !dataChannels.isEmpty(), null)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        Signaling.post(() -> {
            SessionDescription offer = remoteDescription;
            if (closed || offer == null || offer.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without a remote offer.");
                return;
            }
            String o = offer.description;
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    sdp(o.contains("m=audio"), o.contains("m=video"), o.contains("m=application"), null)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // There is no signaling-state check here, whereas WebRTC fails a description whose type
        // doesn't fit the current state, such as an answer with no remote offer.
        Signaling.post(() -> {
            if (closed || sdp == null) {
                sdpObserver.onSetFailure("Failed to set local description.");
                return;
            }
            localDescription = sdp;
            changeSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (iceGatheringState == IceGatheringState.NEW) {
                iceGatheringState = IceGatheringState.GATHERING;
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                Signaling.postDelayed(this::gathered, 300);
            } else {
                localDescription = withCandidate(sdp);
                tryConnect();
            }
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        Signaling.post(() -> {
            // Only descriptions from connections in this process, carrying the token line, are
            // accepted; WebRTC accepts any valid SDP from any peer.
            if (closed || sdp == null || sdp.description == null || !sdp.description.contains(TOKEN)) {
                sdpObserver.onSetFailure("Failed to set remote description: no session to join.");
                return;
            }
            if (sdp.type == SessionDescription.Type.OFFER) {
                synchronized (LOCK) {
                    if (sdp.description.contains("m=audio")) transceiverOf("audio", true);
                    if (sdp.description.contains("m=video")) transceiverOf("video", true);
                }
            }
            remoteDescription = sdp;
            changeSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            tryConnect();
        });
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        // Only one candidate-pair entry is reported, with zero round-trip times, and only while
        // connected; WebRTC reports many more stats types.
        Signaling.post(() -> {
            long now = System.currentTimeMillis() * 1000L;
            Map<String, RTCStats> stats = new HashMap<>();
            PeerConnection peer = other;
            if (peer != null && connectionState == PeerConnectionState.CONNECTED) {
                Map<String, Object> members = new HashMap<>();
                members.put("state", "succeeded");
                members.put("nominated", Boolean.TRUE);
                members.put("currentRoundTripTime", 0.0);
                members.put("totalRoundTripTime", 0.0);
                members.put("localCandidateId", "RTCIceCandidate_" + token);
                members.put("remoteCandidateId", "RTCIceCandidate_" + peer.token);
                stats.put("RTCIceCandidatePair_" + token, new RTCStats(now, "candidate-pair", "RTCIceCandidatePair_" + token, members));
            }
            callback.onStatsDelivered(new RTCStatsReport(now, stats));
        });
    }

    public void close() {
        PeerConnection peer;
        synchronized (LOCK) {
            if (closed) return;
            closed = true;
            peer = other;
            other = null;
            REGISTRY.remove(token);
            unlinkVideo();
            signalingState = SignalingState.CLOSED;
            iceConnectionState = IceConnectionState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
        }
        for (DataChannel dc : dataChannels) dc.close();
        if (peer != null) peer.lostPeer();
    }

    public void dispose() {
        // Only closes here; WebRTC also frees the native connection.
        close();
    }

    /** The other side went away: this one drops to DISCONNECTED. */
    private void lostPeer() {
        synchronized (LOCK) {
            if (closed) return;
            other = null;
            unlinkVideo();
        }
        Signaling.post(() -> {
            if (closed) return;
            iceConnectionState = IceConnectionState.DISCONNECTED;
            observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
            observer.onStandardizedIceConnectionChange(IceConnectionState.DISCONNECTED);
            connectionState = PeerConnectionState.DISCONNECTED;
            observer.onConnectionChange(PeerConnectionState.DISCONNECTED);
        });
    }

    private void gathered() {
        if (closed) return;
        // One loopback host candidate with a random port, after a fixed 300 ms delay; WebRTC
        // gathers from network interfaces and any STUN or TURN servers.
        int port = 40000 + ThreadLocalRandom.current().nextInt(20000);
        String line = "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0";
        candidateLine = line;
        observer.onIceCandidate(new IceCandidate("0", 0, line));
        localDescription = withCandidate(localDescription);
        iceGatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        tryConnect();
    }

    private SessionDescription withCandidate(SessionDescription sd) {
        String line = candidateLine;
        if (sd == null || line == null || sd.description.contains(line)) return sd;
        return new SessionDescription(sd.type, sd.description + "a=" + line + "\r\na=end-of-candidates\r\n");
    }

    private boolean ready() {
        return !closed && localDescription != null && remoteDescription != null && candidateLine != null;
    }

    /** Connects this side and the side its remote description names, once both hold each other's description. */
    private void tryConnect() {
        PeerConnection peer;
        synchronized (LOCK) {
            if (!ready() || other != null) return;
            peer = REGISTRY.get(tokenOf(remoteDescription.description));
            if (peer == null || peer == this || !peer.ready() || peer.other != null) return;
            if (!token.equals(tokenOf(peer.remoteDescription.description))) return;
            other = peer;
            peer.other = this;
            linkVideo(this, peer);
            linkVideo(peer, this);
        }
        connected(peer);
        peer.connected(this);
        openChannels(this, peer);
    }

    private void connected(PeerConnection peer) {
        if (closed) return;
        iceConnectionState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onStandardizedIceConnectionChange(IceConnectionState.CHECKING);
        connectionState = PeerConnectionState.CONNECTING;
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        observer.onIceConnectionReceivingChange(true);
        iceConnectionState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onSelectedCandidatePairChanged(new CandidatePairChangeEvent(new IceCandidate("0", 0, candidateLine),
                new IceCandidate("0", 0, peer.candidateLine), 0, "Connected"));
        for (RtpTransceiver t : transceivers) {
            RtpTransceiver theirs = peer.transceiverOf(t.getReceiver().track().kind(), false);
            if (theirs == null || theirs.getSender().track() == null) continue;
            MediaStream stream = new MediaStream("stream_" + peer.token);
            MediaStreamTrack track = t.getReceiver().track();
            if (track instanceof AudioTrack) stream.audioTracks.add((AudioTrack) track);
            if (track instanceof VideoTrack) stream.videoTracks.add((VideoTrack) track);
            observer.onTrack(t);
            observer.onAddTrack(t.getReceiver(), new MediaStream[] { stream });
        }
        connectionState = PeerConnectionState.CONNECTED;
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    /** Pairs the data channels of two connected sides by label; a label only one side has is announced to the other. */
    private static void openChannels(PeerConnection a, PeerConnection b) {
        List<DataChannel> toOpen = new ArrayList<>();
        List<DataChannel> announceA = new ArrayList<>();
        List<DataChannel> announceB = new ArrayList<>();
        synchronized (LOCK) {
            if (a.other != b) return;
            pair(a, b, toOpen, announceB);
            pair(b, a, toOpen, announceA);
        }
        for (DataChannel dc : announceA) a.observer.onDataChannel(dc);
        for (DataChannel dc : announceB) b.observer.onDataChannel(dc);
        for (DataChannel dc : toOpen) dc.setState(DataChannel.State.OPEN);
    }

    private static void pair(PeerConnection from, PeerConnection to, List<DataChannel> toOpen, List<DataChannel> announced) {
        for (DataChannel dc : from.dataChannels) {
            if (dc.remote != null || dc.state() != DataChannel.State.CONNECTING) continue;
            DataChannel match = null;
            for (DataChannel c : to.dataChannels) {
                if (c.remote == null && c.state() == DataChannel.State.CONNECTING && c.label().equals(dc.label())) {
                    match = c;
                    break;
                }
            }
            if (match == null) {
                match = new DataChannel(dc.label(), dc.id());
                to.dataChannels.add(match);
                announced.add(match);
            }
            dc.remote = match;
            match.remote = dc;
            toOpen.add(dc);
            toOpen.add(match);
        }
    }

    /** Frames of each local video track also reach the other side's receiving video track. */
    private static void linkVideo(PeerConnection from, PeerConnection to) {
        // Only video is forwarded; audio tracks carry nothing to the other side in this stub,
        // unlike WebRTC.
        for (RtpTransceiver t : from.transceivers) {
            MediaStreamTrack sent = t.getSender().track();
            RtpTransceiver theirs = to.transceiverOf("video", false);
            if (!(sent instanceof VideoTrack) || theirs == null) continue;
            VideoTrack receiving = (VideoTrack) theirs.getReceiver().track();
            VideoSink forward = receiving::deliver;
            ((VideoTrack) sent).addSink(forward);
            from.forwards.add(forward);
        }
    }

    private void unlinkVideo() {
        for (RtpTransceiver t : transceivers) {
            MediaStreamTrack sent = t.getSender().track();
            if (sent instanceof VideoTrack) for (VideoSink s : forwards) ((VideoTrack) sent).removeSink(s);
        }
        forwards.clear();
    }

    private RtpTransceiver transceiverOf(String kind, boolean create) {
        for (RtpTransceiver t : transceivers) if (t.getReceiver().track().kind().equals(kind)) return t;
        return create ? newTransceiver(kind) : null;
    }

    private RtpTransceiver newTransceiver(String kind) {
        boolean video = MediaStreamTrack.VIDEO_TRACK_KIND.equals(kind);
        String mid = String.valueOf(mids.getAndIncrement());
        MediaStreamTrack remote = video ? new VideoTrack(PeerConnectionFactory.nextId("remote_video_")) : new AudioTrack(PeerConnectionFactory.nextId("remote_audio_"));
        RtpTransceiver t = new RtpTransceiver(mid,
                video ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
                new RtpSender(PeerConnectionFactory.nextId("sender_"), null),
                new RtpReceiver(PeerConnectionFactory.nextId("receiver_"), remote));
        transceivers.add(t);
        return t;
    }

    private void changeSignaling(SignalingState state) {
        if (signalingState == state) return;
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private static String find(MediaConstraints constraints, String key) {
        return constraints == null ? null : constraints.find(key);
    }

    private static String tokenOf(String sdp) {
        int i = sdp.indexOf(TOKEN);
        if (i < 0) return "";
        int end = sdp.indexOf('\r', i);
        return sdp.substring(i + TOKEN.length(), end < 0 ? sdp.length() : end).trim();
    }

    private String sdp(boolean audio, boolean video, boolean data, String extra) {
        StringBuilder b = new StringBuilder();
        b.append("v=0\r\n").append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n").append("s=-\r\n").append("t=0 0\r\n");
        b.append(TOKEN).append(token).append("\r\n");
        int mid = 0;
        if (audio) {
            b.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n").append("c=IN IP4 0.0.0.0\r\n").append("a=mid:").append(mid++).append("\r\n");
            b.append("a=sendrecv\r\n").append("a=rtpmap:111 opus/48000/2\r\n");
        }
        if (video) {
            b.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\n").append("c=IN IP4 0.0.0.0\r\n").append("a=mid:").append(mid++).append("\r\n");
            b.append("a=sendrecv\r\n").append("a=rtpmap:96 VP8/90000\r\n");
        }
        if (data) {
            b.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n").append("c=IN IP4 0.0.0.0\r\n").append("a=mid:").append(mid).append("\r\n");
            b.append("a=sctp-port:5000\r\n");
        }
        if (extra != null) b.append(extra);
        return b.toString();
    }
}
