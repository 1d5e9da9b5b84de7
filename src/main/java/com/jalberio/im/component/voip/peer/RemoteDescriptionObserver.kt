/*
 * Reports the outcome of applying a remote description. Success passes the description supplied at
 * construction to onSuccess, failure calls onFailure, and both outcomes are posted to the voip log
 * bus.
 */
package com.jalberio.im.component.voip.peer

import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.voip.rtc.VoipSdpObserver
import org.webrtc.SessionDescription

class RemoteDescriptionObserver(private val onSuccess:(msg: SessionDescription) -> Unit, private val answer: SessionDescription, private val onFailure:() -> Unit) : VoipSdpObserver() {
    override fun onSetFailure(msg: String?) {
        super.onSetFailure(msg)
        // onFailure runs before anything is logged and gets no error text; msg appears only in the
        // logs.
        onFailure()
        val info = "PeerConnection set answer failed:$msg"
        LiveEventBus.get("event_voip_log", String::class.java).postDelay(info,0)
        Logger.info("voip on remote sdp set failed:$msg")
    }
    override fun onSetSuccess() {
        super.onSetSuccess()
        onSuccess(answer)
        LiveEventBus.get("event_voip_log", String::class.java).postDelay("PeerConnection set answer success",0)
    }
}
