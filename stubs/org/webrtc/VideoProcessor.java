// Stand-in for WebRTC's VideoProcessor (org.webrtc).
package org.webrtc;

public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
