/*
 * Declares the signaling messages of a call; all except request name their peer by an integer id.
 */
package com.jalberio.im.component.voip.signaling

import org.webrtc.IceCandidate

interface SignalingApi {
    fun request()
    fun offer(id: Int, sdp: String)
    fun answer(id: Int, sdp: String)
    fun start(id: Int)
    fun candidate(id: Int, candidate: IceCandidate)
    fun leave(entityId: Int)
}
