/*
 * Turns an image file into compressed bytes and thumbnail display dimensions, and writes both into
 * Ref holders the caller supplies instead of returning them. A plain decode of the file is tried
 * first. Only when that yields null does the code fall back to a Glide load, chosen by isGif or
 * isMltStaticImage. If none of the three cases applies, the refs keep whatever the caller put in
 * them.
 */
package com.jalberio.im.component.message.model

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.computeThumbnailSize
import com.jalberio.im.component.utils.extension.decodeBitmap
import com.jalberio.im.component.utils.extension.dpToPx
import imaging.BitmapCompressor
import kotlin.jvm.internal.Ref
import logging.Logger

fun deferredBytesTask(
    filePath: String,
    bytes: Ref.ObjectRef<ByteArray?>,
    imgRealWidth: Ref.IntRef,
    imgRealHeight: Ref.IntRef,
    isGif: Boolean,
    isMltStaticImage: Boolean
) {
    val bitmap = filePath.decodeBitmap()
    Logger.d("time consuming message file sending syn bitmap 2 bytes start")
    val beginTime = System.currentTimeMillis()
    if (bitmap != null) {
        bytes.element = BitmapCompressor.toBytes(bitmap)
        // Display size comes from the decoded bitmap's own pixel size, bounded by a 200dp target
        // and an 80dp minimum.
        val (imgWidth, imgHeight) = computeThumbnailSize(
            bitmap.width,
            bitmap.height,
            targetSize = 200.dpToPx(),
            minSize = 80.dpToPx()
        )
        imgRealWidth.element = imgWidth
        imgRealHeight.element = imgHeight
    } else if (isGif) {
        // The incoming imgRealWidth and imgRealHeight values act as the requested load size, so
        // the caller must preset them before this call. They are overwritten a few lines below.
        val gitBitmap =
            Glide.with(WmApp.appContext).asBitmap().load(filePath)
                .submit(imgRealWidth.element, imgRealHeight.element)
                .get()
        bytes.element = BitmapCompressor.compressToBytes(gitBitmap, 0)
        val (imgWidth, imgHeight) = computeThumbnailSize(
            gitBitmap.width,
            gitBitmap.height,
            targetSize = 200.dpToPx(),
            minSize = 80.dpToPx()
        )
        imgRealWidth.element = imgWidth
        imgRealHeight.element = imgHeight
    } else if (isMltStaticImage) {
        val dimensions = BitmapCompressor.getImageDimensions(filePath)
        // Each side is floored at 10dp so the Glide override never gets a zero or negative size,
        // even when the reported dimensions are 0.
        val width = dimensions[0].coerceAtLeast(10.dpToPx())
        val height = dimensions[1].coerceAtLeast(10.dpToPx())
        // A failed load leaves the bitmap null
        val staticImgBitmap: Bitmap? = runCatching {
            Glide.with(WmApp.appContext).asBitmap().override(width, height)
                .load(filePath).submit().get()
        }.getOrNull()
        // staticImgBitmap may be null here, since a failed load is passed straight through to the
        // compressor.
        bytes.element = BitmapCompressor.compressToBytes(staticImgBitmap, 50)
        // Unlike the other branches, this size comes from the floored file dimensions and not from
        // the loaded bitmap.
        val (imgWidth, imgHeight) = computeThumbnailSize(
            width,
            height,
            targetSize = 200.dpToPx(),
            minSize = 80.dpToPx()
        )
        imgRealWidth.element = imgWidth
        imgRealHeight.element = imgHeight
    }
    // beginTime is taken after decodeBitmap, so the logged duration leaves out the initial decode.
    Logger.d("time consuming message file sending syn bitmap 2 bytes end:[${(System.currentTimeMillis() - beginTime)}ms]")
}
