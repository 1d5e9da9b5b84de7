package Peers

/**
 * Bits of a contact's relationship (and of a group/space member's state).
 */
object NetworkStatus {
    const val CONTACT = 1
    const val NEW_CONTACTS = 2
    const val FOLLOWING = 4
    const val JOINED = 8
    const val LEFT = 16
    const val REMOVED = 32
    const val DISSOLVED = 64
    const val GROUP_FRIEND = 128
    const val GROUP_OWNER = 256
}
