package Peers

/**
 * Priorities handed to the core with a download request; a higher number goes first.
 */
object DownloadPriority {
    const val BACKGROUND = 0
    const val LOW = 1
    const val HIDDEN = LOW
    const val NORMAL = 2
    const val DEFAULT = NORMAL
    const val priority = NORMAL
    const val offloadedLoad = NORMAL
    const val MESSAGE_MEDIA = 3
    const val VISIBLE = MESSAGE_MEDIA
    const val HIGH = 4
}
