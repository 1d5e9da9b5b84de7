package Peers

/**
 * Bits of a member's permissions in a community.
 */
object CommunityPermission {
    const val POST = 1
}
