// Stand-in for WebRTC's AudioDeviceModule (org.webrtc.audio).
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();

    default void setSpeakerMute(boolean mute) { }

    default void setMicrophoneMute(boolean mute) { }
}
