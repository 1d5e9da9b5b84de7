/*
 * Contract for the signalling socket: it starts in an int mode, sends text with optional RtcData,
 * reports call state, connects, rejects or closes by entity id, and publishes incoming RtcData
 * through a state flow.
 */
package com.jalberio.im.component.voip.socket;

import errors.UnsupportedCallThrower;

import com.jalberio.im.component.voip.domain.entity.RtcData;

import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * 套接字接口，用于收发消息。
 */
public interface VoipSocket {

    void start(int mode);

    void sendMessage(String message, RtcData config);

    // 按位掩码 i 为未传入的参数填充默认值
    static void sendMessage$default(VoipSocket voipSocket, String str, RtcData configRequest, int i, Object obj) {
        if (obj != null) {
            UnsupportedCallThrower.raise("Super calls with default arguments not supported in this target, function: sendMessage");
            return;
        }
        // Bit 2 marks the config as left out, so null is sent. A non-null last argument stops the
        // call through UnsupportedCallThrower before anything is sent.
        if ((i & 2) != 0) {
            configRequest = null;
        }
        voipSocket.sendMessage(str, configRequest);
    }

    void rejectWebrtc(int entityId);

    void closeWebrtc(int entityId);

    void setCallState(int status);

    void connect(int entityId);

    MutableStateFlow<RtcData> getMessageFlow();
}
