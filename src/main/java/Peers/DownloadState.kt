/*
 * Each download state has one number from 0 to 14, and several states carry extra names with the
 * same value, so COMPLETE, UPLOADED and COMPLETED compare equal. ALL, at -1, lies outside that
 * range and is not a state of its own.
 */
package Peers

/**
 * States of a download (osne_download_*), as osnDownloadPopulate and the progress data report them.
 */
object DownloadState {
    /** Any state: osnDownloadPopulate lists them all. */
    const val ALL = -1
    const val NONE = 0
    const val NOT_STARTED = NONE
    const val PENDING = 1
    const val WAITING = PENDING
    const val CONNECTING = 2
    const val ACTIVE = 3
    const val DOWNLOADING = ACTIVE
    const val PAUSED = 4
    const val STOPPED = PAUSED
    const val COMPLETED = 5
    const val COMPLETE = COMPLETED
    const val UPLOADED = COMPLETED
    const val FAILED = 6
    const val MISSING = 7
    const val SOURCE_MISSING = MISSING
    const val STATIONARY = 8
    const val HASHING = 9
    const val RETRYING = 10
    const val REMOVED = 11
    const val DELETED = REMOVED
    const val SOURCE_DELETED = REMOVED
    const val INVALID = 12
    const val UPGRADABLE = 13
    const val UPGRADING = 14

    /**
     * These lower-case names repeat five states: started is ACTIVE (3), not CONNECTING (2).
     */
    const val none = NONE
    const val waiting = WAITING
    const val started = ACTIVE
    const val paused = PAUSED
    const val completed = COMPLETED
}
