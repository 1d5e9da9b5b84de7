package com.jalberio.im.component.universe.repo

import android.graphics.Bitmap.CompressFormat
import java.util.Locale

/** Image formats told by the path or URL of an image. */
object UrlUtils {

    /** The format to keep an image in, by its extension: PNG and WebP stay so, anything else is JPEG. */
    @Suppress("DEPRECATION")
    fun getUrlImageFormat(path: String?): CompressFormat =
        when (path?.substringBefore('?')?.substringAfterLast('.', "")?.lowercase(Locale.ROOT)) {
            "png" -> CompressFormat.PNG
            "webp" -> CompressFormat.WEBP
            else -> CompressFormat.JPEG
        }
}
