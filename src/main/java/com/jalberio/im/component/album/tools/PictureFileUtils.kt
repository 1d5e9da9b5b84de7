package com.jalberio.im.component.album.tools

import java.io.Closeable

object PictureFileUtils {
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
