package com.jalberio.im.component.album.entity

import viewer.MediaItem
import java.io.Serializable

/**
 * One item picked from the album: [path] is where the picker found it (a content uri or a file path),
 * [realPath] a file this app can read, [cutPath] the cropped copy when cropping was asked for.
 */
class LocalMedia : MediaItem, Serializable {
    var id: Long = 0L
    var path: String? = null
    var realPath: String = ""
    var cutPath: String? = null
    var originalPath: String? = null
    var fileName: String? = null
    var mimeType: String? = null
    var duration: Int = 0
    var size: Long = 0L
    var width: Int = 0
    var height: Int = 0
    var isChecked: Boolean = false

    override fun id(): Long = id

    override fun itemType(): Int = when {
        mimeType?.startsWith("video") == true -> 3
        mimeType?.startsWith("audio") == true -> 4
        else -> 1
    }
}
