package unnamed

import Peers.NotificationChannels

/** Push actions ("cation" of a decoded push) beside the call ones of [NotificationChannels]. */
object PushTypes {
    /** A payment (BeePay transfer) to this account. */
    const val payment = NotificationChannels.WEBRTC_FAIL + 1
}
