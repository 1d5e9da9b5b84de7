package com.jalberio.im.component.voip.rtc;

import signal.ConfigRequest;

import kotlinx.coroutines.channels.g;

import org.json.JSONException;

public interface RtcController {

    // 流式输出
    g getSignalChannel();

    kotlinx.coroutines.flow.m_2 getStateFlow();

    // 流式输出
    kotlinx.coroutines.flow.m_2 getEventFlow();

    // 设置mode
    void setMode(int mode);

    // 设置state
    void setState(int status);

    /**
     * This declares JSONException, so Java callers must catch or rethrow it.
     */
    void sendSignal(ConfigRequest config) throws JSONException;
}
