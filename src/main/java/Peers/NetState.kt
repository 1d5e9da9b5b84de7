package Peers

/**
 * Internet connectivity as osnSysStatus reports it.
 */
object NetState {
    const val DISCONNECTED = 0
    const val DIRECT_CONNECTED = 1
    const val SUB_NETWORK = 2
    const val ISOLATED_SUB_NETWORK = 3
}
