/*
 * Builds a small thumbnail for a photo being sent and hands back its size and bytes through the
 * shared Ref holders. The photo is scaled from oW/oH, loaded by Glide and compressed by
 * BitmapCompressor. Output over 415 bytes is re-encoded as GIF by the native encoder, and again at
 * falling quality while it stays too large.
 */
package com.jalberio.im.component.message.model

import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.scaleImageSize
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import logging.Logger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import imaging.BitmapCompressor
import Peers.NativeClassHolder
import java.nio.ByteBuffer

/**
 * 异步生成缩略图：[width]/[height] 与 [thumbnailsBytes] 引用与 sendPhoto 中一致。
 */
internal suspend fun CoroutineScope.sendPhotoDeferredThumb(
    oW: Ref.IntRef,
    oH: Ref.IntRef,
    width: Ref.IntRef,
    height: Ref.IntRef,
    info: PhotoData,
    thumbnailsBytes: Ref.ObjectRef<ByteArray>
) {
    val startTime = System.currentTimeMillis()
    // The scaled size is written to width and height first, so Glide decodes at that size and
    // every GIF encode gets the same dimensions.
    val imageSize = scaleImageSize(oW.element, oH.element, 32, -1)
    width.element = imageSize.width
    height.element = imageSize.height
    // submit().get() blocks the calling thread until Glide has decoded the bitmap.
    val thumbBitmap = Glide.with(WmApp.appContext)
        .asBitmap()
        .load(info.uri)
        .downsample(DownsampleStrategy.FIT_CENTER)
        .submit(width.element, height.element)
        .get()

    val encodeByteArray = BitmapCompressor.compress(thumbBitmap)
    // This is stored before the GIF path so that the early return below leaves this result in
    // thumbnailsBytes.
    thumbnailsBytes.element = encodeByteArray

    // 压缩结果过大时改用 GIF 编码
    thumbnailsBytes.element =
        if (encodeByteArray.size > 415) {
            val byteBuffer =
                ByteBuffer.allocate(thumbBitmap!!.byteCount) //根据缩略图大小申请字符数组空间
            thumbBitmap.copyPixelsToBuffer(byteBuffer)
            val objImageGif =
                NativeClassHolder.instance.osnMediaEncodeRGBaToGif(
                    width.element, height.element,
                    byteBuffer.array(),
                    50
                )
            // If the native encoder returns no non-null bytes, the function returns before the
            // assignment, and the caller keeps the BitmapCompressor output.
            if (!objImageGif.hasNonNullBytes()) return

            var secondEncodeByteArray: ByteArray = objImageGif
            // Quality is halved after each pass, so the loop encodes at 50, 25, 12 and 6 at most,
            // and stops when the output is 415 bytes or less or when quality drops to 3.
            var quality = 50
            // 仍超出大小时逐步降低质量重新编码
            while (secondEncodeByteArray.size > 415
                && quality >= 5
            ) {
                // Each pass decodes the previous GIF back to pixels and re-encodes them, instead
                // of starting again from the Glide thumbnail.
                val thumbBitmapTmp =
                    BitmapFactory.decodeByteArray(
                        secondEncodeByteArray,
                        0,
                        secondEncodeByteArray.size
                    )
                val secondByteBuffer =
                    ByteBuffer.allocate(thumbBitmapTmp.byteCount)
                thumbBitmapTmp.copyPixelsToBuffer(secondByteBuffer)
                secondEncodeByteArray =
                    NativeClassHolder.instance.osnMediaEncodeRGBaToGif(
                        width.element,
                        height.element,
                        secondByteBuffer.array(),
                        quality
                    )
                // The value is halved after encoding, so the log below shows the quality for the
                // next pass.
                quality /= 2
                Logger.debug(
                    "sendPhoto thumb quality:$quality " +
                            "byte size:${secondEncodeByteArray.size}KB, " +
                            "width:${width.element}, height:${height.element}"
                )
            }
            secondEncodeByteArray
        } else {
            encodeByteArray
        }

    Logger.debug(
        "sendPhoto handle thumb:${System.currentTimeMillis() - startTime}ms " +
                "thread:${Thread.currentThread().name}"
    )
    Logger.debug("sendPhoto thumbnailsBytes size: ${thumbnailsBytes.element.size}KB")
}
