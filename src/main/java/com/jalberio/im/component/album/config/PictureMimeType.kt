package com.jalberio.im.component.album.config

/**
 * What the album picker offers: every media kind, or images only.
 */
object PictureMimeType {
    const val TYPE_ALL = 0
    const val TYPE_IMAGE = 1

    @JvmStatic
    fun ofAll(): Int = TYPE_ALL

    @JvmStatic
    fun ofImage(): Int = TYPE_IMAGE

    /** The document-picker filter for a chooseMode, with GIFs left out when [gif] is false. */
    @JvmStatic
    fun mimeTypes(chooseMode: Int, gif: Boolean, withVideo: Boolean): Array<String> = when {
        chooseMode == TYPE_ALL -> arrayOf("*/*")
        !gif && !withVideo -> arrayOf("image/jpeg", "image/png", "image/webp", "image/bmp", "image/heic")
        !gif -> arrayOf("image/jpeg", "image/png", "image/webp", "image/bmp", "image/heic", "video/*")
        withVideo -> arrayOf("image/*", "video/*")
        else -> arrayOf("image/*")
    }
}
