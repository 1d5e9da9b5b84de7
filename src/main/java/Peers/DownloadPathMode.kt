package Peers

/**
 * Which path osnDownloadFullpath gives for a file hash: where it was downloaded to, or where this
 * device serves it from; the core's default gives the downloaded path and else the served one.
 */
object DownloadPathMode {
    const val DOWNLOAD_ONLY = 0
    const val SERVED_ONLY = 1
    const val DEFAULT = 2
}
