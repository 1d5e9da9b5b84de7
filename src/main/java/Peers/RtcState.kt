package Peers

/**
 * States of a call as osnWebrtcGetState reports them (osne_webrtc_*).
 */
object RtcState {
    const val NONE = 0
    const val IDLE = 1
    const val REQUESTING = 2
    const val INCOMING = 3
    const val CALLING = 4
    const val CONNECTING = 5
    const val READY = 6
    const val TALKING = 7
    const val ENDING = 8
    const val CLOSED = 9
}
