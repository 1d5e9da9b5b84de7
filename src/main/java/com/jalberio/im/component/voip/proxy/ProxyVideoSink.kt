/*
 * Forwards each video frame to a replaceable sink and drops frames while none is set. Both methods
 * lock the same instance, so once setTarget returns, later frames go only to the new sink.
 */
package com.jalberio.im.component.voip.proxy

import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import timber.log.Timber

class ProxyVideoSink : VideoSink {

    private var target: VideoSink? = null

    @Synchronized
    override fun onFrame(frame: VideoFrame) {
        if (target == null) {
            Timber.d("Dropping frame in proxy because target is null.")
            return
        }
        target?.onFrame(frame)
    }

    @Synchronized
    fun setTarget(target: VideoSink?) {
        this.target = target
    }
}
