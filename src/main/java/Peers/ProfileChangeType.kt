package Peers

/**
 * What a profile-changed event says was modified.
 */
object ProfileChangeType {
    const val NAME = 1
    const val LOCATION = 2
}
