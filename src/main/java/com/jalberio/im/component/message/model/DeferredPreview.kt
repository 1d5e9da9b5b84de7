/*
 * Turns an image file into compressed preview bytes. run() derives the preview size from the raw
 * size, decodes the file at that size through Glide and compresses the bitmap into prevBytes.
 * Until run() finishes, the fields hold the raw size and an empty array.
 */
package com.jalberio.im.component.message.model

import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.previewSize
import imaging.BitmapCompressor
import java.io.File
import logging.Logger

internal class DeferredPreview(
    private val rawWidth: Int,
    private val rawHeight: Int,
    private val file: File,
) {
    var prevWidth = rawWidth
    var prevHeight = rawHeight
    var prevBytes = ByteArray(0)

    suspend fun run() {
        val start = System.currentTimeMillis()
        val size = previewSize(rawWidth, rawHeight)
        prevWidth = size.width
        prevHeight = size.height
        // get() blocks the thread until decoding ends, which is why callers run this on
        // Dispatchers.IO.
        val bitmap = Glide.with(WmApp.appContext).asBitmap().load(file).submit(prevWidth, prevHeight).get()
        prevBytes = BitmapCompressor.compress(bitmap, 100)
        Logger.debug("sendPhoto prevBytes size(KB) : ${prevBytes.size / 1024}")
        Logger.debug("sendPhoto handle preview (ms)=" + (System.currentTimeMillis() - start) + " Thread:" + Thread.currentThread().name)
    }
}
