// Stand-in for WebRTC's DefaultVideoDecoderFactory (org.webrtc): only lists codec names.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return VideoCodecInfo.defaults(true);
    }
}
