package Peers

/**
 * Kinds of a community.
 */
object CommunityKind {
    const val SPACE = 0
    const val FEED = 1
}
