/*
 * Lists the states of a call session; several waiting states have a timeout counterpart.
 */
package com.jalberio.im.component.voip.type

enum class SessionType {
    NONE,
    IDLE, INCOMING, INCOMING_TIMEOUT,
    REQUESTING, REQUESTING_TIMEOUT,
    CALLING, CALLING_TIMEOUT,
    CONNECTING, CONNECTING_TIMEOUT,
    TALKING, ENDING, NETWORK_ERROR
}
