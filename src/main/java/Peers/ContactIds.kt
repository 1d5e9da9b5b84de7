package Peers

/**
 * The second argument of osnContactRemove: how the contact is removed.
 */
object ContactIds {
    /** A person or a group, removed for good. */
    const val DEFAULT = 0
    const val COMMON = DEFAULT
    const val REMOVE_FLAG = DEFAULT
    /** Leaving a community (space, feed). */
    const val COMMUNITY = 1
    /** Leaving as oneself, silently. */
    const val selfId = 2
}
