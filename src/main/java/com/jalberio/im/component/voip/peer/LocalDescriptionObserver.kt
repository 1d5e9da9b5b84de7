/*
 * Once a local description has been applied, passes the description supplied at construction to
 * onSuccess; creation callbacks only defer to the base observer.
 */
package com.jalberio.im.component.voip.peer

import com.jalberio.im.component.voip.rtc.VoipSdpObserver
import org.webrtc.SessionDescription

class LocalDescriptionObserver(private val onSuccess:(msg: SessionDescription) -> Unit, private val offer: SessionDescription) : VoipSdpObserver() {
    override fun onCreateSuccess(description: SessionDescription) {
        super.onCreateSuccess(description)
    }

    override fun onSetSuccess() {
        super.onSetSuccess()
        onSuccess(offer)
    }
}
