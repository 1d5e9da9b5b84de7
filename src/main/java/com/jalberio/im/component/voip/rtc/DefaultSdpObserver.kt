/*
 * Implements every WebRTC SdpObserver callback by writing a debug log line and doing nothing else.
 */
package com.jalberio.im.component.voip.rtc

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

import timber.log.Timber

/**
 * Open, so a subclass can override only the callbacks it needs and keep the logging for the rest.
 */
internal open class DefaultSdpObserver : SdpObserver {
    override fun onCreateSuccess(sdp: SessionDescription) {
        Timber.d("voip sdp observer onCreateSuccess")
    }

    override fun onSetSuccess() {
        Timber.d("voip sdp observer onSetSuccess")
    }

    override fun onCreateFailure(error: String?) {
        Timber.d("voip sdp observer onCreateFailure: $error")
    }

    override fun onSetFailure(error: String?) {
        Timber.d("voip sdp observer onSetFailure: $error")
    }
}
