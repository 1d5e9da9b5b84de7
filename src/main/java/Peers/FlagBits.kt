package Peers

/**
 * Bits of the account's profile "flag" (privacy settings) and of a contact's flag value, and
 * the contact flag key for muting (osnContactSetFlag / GetFlag).
 */
object FlagBits {
    const val ALLOW_REQ_FROM_GROUP = 1
    const val ALLOW_REQ_FROM_SPACE = 2
    const val ID_PUBLIC = 4
    const val FLAG_E = ID_PUBLIC
    const val MASK_ALLOWED = ALLOW_REQ_FROM_SPACE
    const val MASK_SET = ALLOW_REQ_FROM_GROUP

    /** Contact flag key: notifications of the contact are muted (osne_social_local_silent). */
    const val MUTE = 0
}
