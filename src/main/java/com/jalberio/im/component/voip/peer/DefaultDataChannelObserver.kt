/*
 * Implements the WebRTC data channel callbacks by only writing a debug log line for each event;
 * the buffer, previous amount and new state are all ignored.
 */
package com.jalberio.im.component.voip.peer

import org.webrtc.DataChannel
import timber.log.Timber

class DefaultDataChannelObserver : DataChannel.Observer {

    override fun onBufferedAmountChange(previousAmount: Long) {
        Timber.d("voip data channel observer onBufferedAmountChange")
    }

    override fun onStateChange() {
        Timber.d("voip data channel observer onStateChange")
    }

    override fun onMessage(buffer: DataChannel.Buffer) {
        Timber.d("voip data channel observer onMessage")
    }
}
