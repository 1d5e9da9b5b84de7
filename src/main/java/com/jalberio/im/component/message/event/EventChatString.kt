/*
 * Event pairing a peer id with a mutable string payload.
 */
package com.jalberio.im.component.message.event

data class EventChatString(var peerId: Int, var payload: String)
