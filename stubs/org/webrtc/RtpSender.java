// Stand-in for WebRTC's RtpSender (org.webrtc).
package org.webrtc;

public class RtpSender {
    private final String id;
    private volatile MediaStreamTrack track;
    private RtpParameters parameters;

    RtpSender(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
        this.parameters = new RtpParameters(id);
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack t, boolean takeOwnership) {
        track = t;
        return true;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    /**
     * Always true here; WebRTC may reject the parameters and return false.
     */
    public boolean setParameters(RtpParameters p) {
        parameters = p;
        return true;
    }

    public void dispose() {
    }
}
