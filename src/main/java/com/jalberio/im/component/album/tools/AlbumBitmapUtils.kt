package com.jalberio.im.component.album.tools

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object AlbumBitmapUtils {
    /** Writes [bitmap] into [file] as JPEG (PNG when it has transparency). */
    @JvmStatic
    fun saveBitmapFile(bitmap: Bitmap, file: File) {
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out ->
            val format = if (bitmap.hasAlpha()) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            bitmap.compress(format, 90, out)
            out.flush()
        }
    }
}
