// Stand-in for WebRTC's JavaAudioDeviceModule (org.webrtc.audio): records the chosen options; opens no audio device.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public final boolean hardwareAcousticEchoCanceler;
    public final boolean hardwareNoiseSuppressor;
    private volatile boolean microphoneMute;
    private volatile boolean speakerMute;
    private volatile boolean released;

    private JavaAudioDeviceModule(Builder b) {
        hardwareAcousticEchoCanceler = b.aec;
        hardwareNoiseSuppressor = b.ns;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private boolean aec;
        private boolean ns;

        /**
         * Both hardware flags are stored as given; WebRTC turns each off when the device lacks
         * that built-in effect.
         */
        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            aec = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            ns = use;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }
}
