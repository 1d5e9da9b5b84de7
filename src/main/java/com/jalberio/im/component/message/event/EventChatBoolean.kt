/*
 * Event pairing a peer id with a mutable boolean payload.
 */
package com.jalberio.im.component.message.event

data class EventChatBoolean(var peerId: Int, var payload: Boolean)
