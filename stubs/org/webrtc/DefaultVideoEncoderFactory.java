// Stand-in for WebRTC's DefaultVideoEncoderFactory (org.webrtc): only lists codec names.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        // The EGL context and enableIntelVp8Encoder are ignored here.
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return VideoCodecInfo.defaults(enableH264HighProfile);
    }
}
