/*
 * Receives data channel messages and state changes for a PeerService. Text frames are decoded as
 * UTF-8 JSON, parsed into remote peer data and handed to the callback, while binary frames are
 * only logged. Each event is also posted to the voip log bus, and reaching OPEN additionally posts
 * true on the data-channel-open event.
 */
package com.jalberio.im.component.voip.peer

import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.voip.domain.entity.RemoteRtcPeerData
import java.nio.charset.Charset
import app.voip.VoipHeartbeat
import org.webrtc.DataChannel

class PeerDataChannelObserver(private val onRemoteData: (RemoteRtcPeerData) -> Unit, private val service: PeerService) : VoipDataChannelObserver() {
    override fun onMessage(buffer: DataChannel.Buffer) {
        super.onMessage(buffer)
        // Binary frames are logged and then dropped by the early return, so only text frames get
        // parsed.
        buffer.takeIf { it.binary }?.let {
            LiveEventBus.get("event_voip_log", String::class.java).postDelay("data channel onMessage:[binary]",0)
            Logger.info("voip data channel observer onMessage got binary message")
            return
        }
        buffer.let {
            val data = it.data
            // Decoding consumes the buffer's remaining bytes into one string.
            val messageJson = Charset.forName(Charsets.UTF_8.name()).decode(data).toString()
            val remoteRtcPeerData = VoipHeartbeat.parseRemotePeerData(messageJson)
            LiveEventBus.get("event_voip_log", String::class.java).postDelay("data channel onMessage:$messageJson",0)
            // Messages that VoipHeartbeat cannot parse are still logged but never reach
            // onRemoteData.
            if (remoteRtcPeerData != null) {
                onRemoteData(remoteRtcPeerData)
            }
            Logger.info("voip data channel observer onMessage json:$messageJson")
        }
    }

    override fun onStateChange() {
        super.onStateChange()
        // The state is read from service.dataChannel, not from the channel that raised the event,
        // so after onDataChannel replaces that field the reported state is the replacement's.
        when(service.dataChannel?.state()) {
            DataChannel.State.CONNECTING -> {
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("data channel state:CONNECTING",0)
            }
            DataChannel.State.OPEN -> {
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("data channel state:OPEN",0)
                LiveEventBus.get("event_data_channel_on_open", Boolean::class.java)
                    .postDelay(true, 0)
            }
            DataChannel.State.CLOSING -> {
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("data channel state:CLOSING",0)
            }
            DataChannel.State.CLOSED -> {
                LiveEventBus.get("event_voip_log", String::class.java).postDelay("data channel state:CLOSED",0)
            }
            else -> {}
        }
    }

}
