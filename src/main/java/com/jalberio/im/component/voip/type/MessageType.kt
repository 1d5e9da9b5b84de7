/*
 * Names the kinds of signaling message a call exchanges.
 */
package com.jalberio.im.component.voip.type

enum class MessageType {
    REQUEST, LEAVE, OFFER, ANSWER, CANDIDATE, START
}
