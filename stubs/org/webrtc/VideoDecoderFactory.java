// Stand-in for WebRTC's VideoDecoderFactory (org.webrtc).
package org.webrtc;

public interface VideoDecoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
