/*
 * Call-level RTC contract. It exposes a signal channel, a state flow, an event flow and a remote
 * data channel as streams. It takes int entity ids to request, process, reject or leave a session,
 * and it also covers peer connection setup with an EglBase and attaching the upstream audio and
 * video tracks.
 */
package com.jalberio.im.component.voip.rtc;

import com.jalberio.im.component.voip.domain.entity.RtcData;
import com.jalberio.im.component.voip.domain.entity.Session;

import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.VideoTrack;

import org.json.JSONException;

public interface RtcController {

    // 流式输出
    Channel getSignalChannel();

    MutableStateFlow getStateFlow();

    // 流式输出
    MutableStateFlow getEventFlow();

    // 设置mode
    void requestSession(int entityId);

    // 设置state
    void setState(int status);

    void sendSignal(RtcData config) throws JSONException;

    void onSessionReady(Session state);

    void addTracks(AudioTrack upstreamAudio, VideoTrack upstreamVideo);

    boolean initPeerConnection(EglBase eglBase);

    void processOffer(int entityId);

    void rejectWebrtc(int entityId);

    void leaveSession(int entityId);

    Channel getRemoteDataChannel();
}
