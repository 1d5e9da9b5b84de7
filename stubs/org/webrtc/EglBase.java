// Stand-in for WebRTC's EglBase (org.webrtc): no GL here; one object per renderer context.
package org.webrtc;

public class EglBase {
    public interface Context {
        long getNativeEglContext();
    }

    private final Context context = () -> 0L;
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
