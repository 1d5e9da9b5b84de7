/*
 * Declares the local media controls of a call: audio and video tracks, their toggles, camera
 * switching, ringing and disposal.
 */
package com.jalberio.im.component.voip.rtc

import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

interface RtcMediaApi {
    val localAudioTrack: AudioTrack
    val localVideoTrack: VideoTrack
    /**
     * Receives both render sinks, the capturer and the EGL context in one call.
     */
    fun init(localRender: VideoSink, remoteRender: VideoSink, videoCapturer: VideoCapturer, eglBase: EglBase)
    fun toggleAudio(state: Boolean)
    fun toggleVideo(state: Boolean)
    fun switchCamera()
    fun startRing(type: Int)
    fun stopRing()
    fun dispose()
    fun setLocalAudioTrack(localAudioTrack: AudioTrack)
    fun setLocalVideoTrack(localVideoTrack: VideoTrack)
}
