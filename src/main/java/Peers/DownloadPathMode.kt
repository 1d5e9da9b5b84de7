package Peers

/**
 * Which path osnDownloadFullpath gives for a file hash: where it was downloaded to, or where this
 * device serves it from.
 */
object DownloadPathMode {
    const val DOWNLOAD_ONLY = 0
    const val SERVED_ONLY = 1
}
