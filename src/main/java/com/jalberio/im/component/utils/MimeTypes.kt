package com.jalberio.im.component.utils

/**
 * Kind of a file told from its MIME type ("video/mp4", "audio/mpeg", ...).
 */
object MimeTypes {

    fun isVideo(mimeType: String?): Boolean = mimeType?.startsWith("video/") == true

    fun isAudio(mimeType: String?): Boolean = mimeType?.startsWith("audio/") == true
}
