// Stand-in for WebRTC's SurfaceViewRenderer (org.webrtc): a SurfaceView that counts the frames handed to it and
// remembers their size; nothing is drawn.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private boolean initialized;
    private boolean mirror;
    private boolean hardwareScaler;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private RendererCommon.RendererEvents events;
    private volatile int frameCount;
    private volatile int frameWidth;
    private volatile int frameHeight;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
        events = rendererEvents;
    }

    public void release() {
        initialized = false;
        events = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void clearImage() {
        frameWidth = 0;
        frameHeight = 0;
    }

    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Frames before init or after release are dropped uncounted; the first counted frame fires
        // onFirstFrameRendered, and any size change, including the first, fires
        // onFrameResolutionChanged, all on the caller's thread rather than a render thread.
        if (!initialized || frame == null) return;
        int w = frame.getRotatedWidth();
        int h = frame.getRotatedHeight();
        RendererCommon.RendererEvents ev = events;
        if (frameCount++ == 0 && ev != null) ev.onFirstFrameRendered();
        if ((w != frameWidth || h != frameHeight) && ev != null) ev.onFrameResolutionChanged(w, h, frame.getRotation());
        frameWidth = w;
        frameHeight = h;
    }
}
