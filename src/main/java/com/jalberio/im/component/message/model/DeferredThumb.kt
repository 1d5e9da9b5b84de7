/*
 * Produces a tiny thumbnail of at most 32px per side and tries to keep its encoded size within 415
 * bytes. The suspend function writes width, height and bytes into caller-owned Ref holders, and
 * DeferredThumb wraps it for callers holding plain values. Glide loads the image from
 * imageData.realPath and BitmapCompressor encodes it. If the result is too large, the native
 * encoder re-encodes it to GIF at falling quality.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.scaleImageSize
import Peers.NativeClassHolder
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import imaging.BitmapCompressor

/**
 *
 * thumb(缩略图) 最大 32
 *
 */
internal suspend fun CoroutineScope.deferredThumb(
    rawWidth: Ref.IntRef,
    rawHeight: Ref.IntRef,
    thumbWidth: Ref.IntRef,
    thumbHeight: Ref.IntRef,
    imageData: ComplexImgData,
    thumbnailsBytes: Ref.ObjectRef<ByteArray>,
) {
    val t = System.currentTimeMillis()
    val size = scaleImageSize(rawWidth.element, rawHeight.element, 32, 1)
    // 绑定缩略图宽高
    thumbWidth.element = size.width
    thumbHeight.element = size.height
    // 缩略图
    val thumbBtp = Glide
        .with(WmApp.appContext)
        .asBitmap()
        .load(imageData.realPath)
        .submit(thumbWidth.element, thumbHeight.element)
        .get()

    thumbnailsBytes.element = BitmapCompressor.toByteArray(thumbBtp)

    // 缩略图长度大于 415 byte 时转为 GIF 并逐步降低质量
    if (thumbnailsBytes.element.size > 415) {
        // The native encoder takes raw pixels, so the bitmap's pixels are copied into a heap
        // buffer sized to its byteCount.
        val buffer = ByteBuffer.allocate(thumbBtp.byteCount)
        thumbBtp.copyPixelsToBuffer(buffer)

        var quality = 50
        val n = NativeClassHolder.instance
        var result: ByteArray =
            n.osnMediaEncodeRGBaToGif(thumbWidth.element, thumbHeight.element, buffer.array(), quality)

        // If the encoder output fails hasNonNullBytes, the function returns before logging. The
        // sizes are already set, and thumbnailsBytes keeps the BitmapCompressor bytes.
        if (!result.hasNonNullBytes()) return

        // Each pass decodes the previous GIF back to pixels, re-encodes it, then halves quality.
        // Starting from 50, the passes encode at 50, 25, 12 and 6, and the loop stops once quality
        // drops to 3. At most four passes run.
        while (result.size > 415 && quality >= 5) {
            val bitmap = BitmapFactory.decodeByteArray(result, 0, result.size)
            val buffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(buffer)
            result =
                NativeClassHolder.instance.osnMediaEncodeRGBaToGif(thumbWidth.element, thumbHeight.element, buffer.array(), quality)
            quality /= 2
            Logger.d("sendPhoto thumb quality:$quality byte size:${result.size}, width:${thumbWidth.element}, height:${thumbHeight.element}")
        }
        // Stored even if it is still above 415 bytes after the last pass.
        thumbnailsBytes.element = result
    }
    Logger.d("sendPhoto handle thumb (ms)=${System.currentTimeMillis() - t} Thread:${Thread.currentThread().name}")
    Logger.d("sendPhoto thumbnailsBytes size: ${thumbnailsBytes.element.size} ")
}

/** The thumbnail job of a link-preview send: [thumbBytes] stays empty until [run] finishes. */
internal class DeferredThumb(
    private val rawWidth: Int,
    private val rawHeight: Int,
    private val imageData: ComplexImgData,
) {
    var thumbWidth = 0
    var thumbHeight = 0
    var thumbBytes = ByteArray(0)

    /**
     * Seeds the Refs from the constructor values, runs deferredThumb, then copies the outputs into
     * the public fields. If deferredThumb returns early, the size fields are still filled.
     */
    suspend fun run() = kotlinx.coroutines.coroutineScope {
        val width = Ref.IntRef().apply { element = rawWidth }
        val height = Ref.IntRef().apply { element = rawHeight }
        val outWidth = Ref.IntRef()
        val outHeight = Ref.IntRef()
        val bytes = Ref.ObjectRef<ByteArray>().apply { element = ByteArray(0) }
        deferredThumb(width, height, outWidth, outHeight, imageData, bytes)
        thumbWidth = outWidth.element
        thumbHeight = outHeight.element
        thumbBytes = bytes.element
    }
}
