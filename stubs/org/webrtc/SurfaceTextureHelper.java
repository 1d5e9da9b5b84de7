// Stand-in for WebRTC's SurfaceTextureHelper (org.webrtc): no GL texture here.
package org.webrtc;

public class SurfaceTextureHelper {
    private final String threadName;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    /**
     * Starts no thread and makes no texture, unlike WebRTC.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public void dispose() {
    }

    @Override
    public String toString() {
        return "SurfaceTextureHelper[" + threadName + "]";
    }
}
