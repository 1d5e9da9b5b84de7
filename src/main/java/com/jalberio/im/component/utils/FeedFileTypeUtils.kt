package com.jalberio.im.component.utils

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * Kind of a file told from the extension of its name or path (the text after the last dot, any
 * case). A null or extension-less name is none of the kinds.
 */
object FeedFileTypeUtils {

    private val IMAGE = setOf("jpg", "jpeg", "png", "webp", "bmp", "gif", "heic", "heif")
    private val VIDEO = setOf("mp4", "3gp", "mkv", "webm", "mov", "avi", "m4v", "ts")
    private val AUDIO = setOf("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "opus")
    private val DOCUMENT = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "csv")

    private fun extensionOf(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        val name = path.substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        return if (dot < 0) "" else name.substring(dot + 1).lowercase(Locale.ROOT)
    }

    @JvmStatic
    fun isImage(path: String?): Boolean = extensionOf(path) in IMAGE

    @JvmStatic
    fun isImageFile(path: String?): Boolean = isImage(path)

    @JvmStatic
    fun isGif(path: String?): Boolean = extensionOf(path) == "gif"

    @JvmStatic
    fun isGifPath(path: String?): Boolean = isGif(path)

    @JvmStatic
    fun isVideo(path: String?): Boolean = extensionOf(path) in VIDEO

    @JvmStatic
    fun isVideoFile(path: String?): Boolean = isVideo(path)

    @JvmStatic
    fun isAudio(path: String?): Boolean = extensionOf(path) in AUDIO

    @JvmStatic
    fun isAudioFile(path: String?): Boolean = isAudio(path)

    @JvmStatic
    fun isMusic(path: String?): Boolean = isAudio(path)

    @JvmStatic
    fun isMusicFile(path: String?): Boolean = isAudio(path)

    /** Video or audio. */
    @JvmStatic
    fun isMedia(path: String?): Boolean = isVideo(path) || isAudio(path)

    @JvmStatic
    fun isPdf(path: String?): Boolean = extensionOf(path) == "pdf"

    @JvmStatic
    fun isDocument(path: String?): Boolean = extensionOf(path) in DOCUMENT

    /** Any named file that is neither picture, video nor audio. */
    @JvmStatic
    fun isFile(path: String?): Boolean = !path.isNullOrEmpty() && !isImage(path) && !isMedia(path)

    /** MIME type for the extension, or the wildcard type when it is unknown. */
    @JvmStatic
    fun getMimeType(path: String?): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(path)) ?: "*/*"
}
