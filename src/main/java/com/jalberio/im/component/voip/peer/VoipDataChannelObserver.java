/*
 * Writes each DataChannel callback to the debug log and does nothing else; subclasses override a
 * callback to act on buffer, state or message events.
 */
package com.jalberio.im.component.voip.peer;

import logging.Logger;

import org.webrtc.DataChannel;

/**
 * DataChannel 状态监听，记录各回调日志。
 */
public abstract class VoipDataChannelObserver implements DataChannel.Observer {

    @Override
    public void onBufferedAmountChange(long previousAmount) {
        // previousAmount is not included in the log line.
        Logger.d("voip data channel observer onBufferedAmountChange");
    }

    @Override
    public void onStateChange() {
        Logger.d("voip data channel observer onStateChange");
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        Logger.d("voip data channel observer onMessage");
    }
}
