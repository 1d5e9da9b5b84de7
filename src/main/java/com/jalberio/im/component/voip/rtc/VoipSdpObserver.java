/*
 * Writes each SdpObserver callback to the debug log, including the error text for create and set
 * failures. The created SessionDescription is otherwise discarded, so subclasses must override
 * onCreateSuccess to use it.
 */
package com.jalberio.im.component.voip.rtc;

import logging.Logger;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public abstract class VoipSdpObserver implements SdpObserver {
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Logger.d("voip sdp observer onCreateSuccess");
    }

    @Override
    public void onSetSuccess() {
        Logger.d("voip sdp observer onSetSuccess");
    }

    @Override
    public void onCreateFailure(String s) {
        Logger.d("voip sdp observer onCreateFailure: " + s);
    }

    @Override
    public void onSetFailure(String s) {
        Logger.d("voip sdp observer onSetFailure: " + s);
    }
}
