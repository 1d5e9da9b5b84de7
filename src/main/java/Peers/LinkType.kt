package Peers

/**
 * What osnLinkGetType makes of a link.
 */
object LinkType {
    const val INVALID = 0
    const val USER = 1
    const val COMMUNITY = 2
    const val MIGRATE = 3
}
