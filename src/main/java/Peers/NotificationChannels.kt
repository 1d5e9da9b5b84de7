package Peers

/**
 * Actions of call messages (the WebRTC signals the core hands on) and of call pushes.
 */
object NotificationChannels {
    /** Offer of a voice call. */
    const val WEBRTC_OFFER = 1
    /** Offer of a video call. */
    const val WEBRTC_OFFER_ALT = 2
    const val WEBRTC_ANSWER = 3
    const val WEBRTC_REJECT = 4
    const val WEBRTC_CLOSE = 5
    const val WEBRTC_FAIL = 6

    const val voiceCall = WEBRTC_OFFER
    const val videoCall = WEBRTC_OFFER_ALT
}
