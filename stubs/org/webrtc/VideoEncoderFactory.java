// Stand-in for WebRTC's VideoEncoderFactory (org.webrtc).
package org.webrtc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
