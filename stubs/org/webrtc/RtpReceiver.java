// Stand-in for WebRTC's RtpReceiver (org.webrtc).
package org.webrtc;

public class RtpReceiver {
    private final String id;
    private final MediaStreamTrack track;

    RtpReceiver(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /**
     * Does nothing here; WebRTC frees the native receiver.
     */
    public void dispose() {
    }
}
