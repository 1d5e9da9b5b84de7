/*
 * Declares the call's socket operations, keyed by entity id, with received data published through
 * one state flow.
 */
package com.jalberio.im.component.voip.socket

import com.jalberio.im.component.voip.domain.entity.RtcData

import kotlinx.coroutines.flow.MutableStateFlow

internal interface SocketApi {
    /**
     * Nullable, so it can hold no message; collectors see only its latest value.
     */
    val messages: MutableStateFlow<RtcData?>
    fun connect(entityId: Int)
    fun disconnect(entityId: Int)
    fun sendMessage(type: String, body: RtcData? = null)
    fun start(entityId: Int)
    fun reject(entityId: Int)
    fun close(entityId: Int)
}
