// Stand-in for WebRTC's MediaSource (org.webrtc).
package org.webrtc;

public class MediaSource {
    public enum State { INITIALIZING, LIVE, ENDED, MUTED }

    /**
     * Stays LIVE until dispose; the real state comes from the native source.
     */
    private volatile State state = State.LIVE;

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
