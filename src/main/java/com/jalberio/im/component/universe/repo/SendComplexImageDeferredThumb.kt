/*
 * Makes a small thumbnail of imgData's file, sized from w and h, stores its bytes in oct and
 * writes the chosen size into thumb_w and thumb_h. The bitmap is first encoded with
 * BitmapCompressor. If that result is over 415 bytes, the raw RGBA pixels go to the native GIF
 * encoder, and the GIF is decoded and re-encoded at falling quality until it fits or the quality
 * floor is reached.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.thumbnailSize
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref
import imaging.BitmapCompressor
import Peers.NativeClassHolder

/*
 * Builds the thumbnail bytes; while they exceed 415 bytes they are
 * re-encoded as a GIF with halving quality
 */
internal suspend fun sendComplexImageDeferredThumb(
    w: Ref.IntRef,
    h: Ref.IntRef,
    thumb_w: Ref.IntRef,
    thumb_h: Ref.IntRef,
    imgData : ComplexImgData,
    oct: Ref.ObjectRef<ByteArray>
){
    val t1 = System.currentTimeMillis()
    val size = thumbnailSize(w.element, h.element, 32, 1)
    thumb_w.element = size.width
    thumb_h.element = size.height
    val bmp = Glide.with(WmApp.appContext).asBitmap()
        .load(imgData.realPath).submit(thumb_w.element, thumb_h.element).get()
    oct.element = BitmapCompressor.compressThumb(bmp)
    if (oct.element.size > 415) {
        val bb = ByteBuffer.allocate(bmp.byteCount)
        bmp.copyPixelsToBuffer(bb)
        var gif = NativeClassHolder.nativeClass().osnMediaEncodeRGBaToGif(thumb_w.element, thumb_h.element, bb.array(), 50)
        // If the first GIF encode yields no usable bytes, oct keeps the oversized compressThumb
        // output and the timing logs are skipped.
        if(!gif.hasNonNullBytes()) {
            return
        }
        var gifq = 50
        // Each pass decodes the previous GIF, so losses build up. The qualities used are 50, 25,
        // 12 and 6. After that gifq is 3 and the loop ends, even if the GIF is still over 415
        // bytes.
        while (gif.size > 415 && gifq >= 5) {
            val gifbmp = BitmapFactory.decodeByteArray(gif, 0, gif.size)
            val gifbb = ByteBuffer.allocate(gifbmp.byteCount)
            gifbmp.copyPixelsToBuffer(gifbb)
            gif = NativeClassHolder.nativeClass().osnMediaEncodeRGBaToGif(thumb_w.element, thumb_h.element, gifbb.array(), gifq)
            gifq /= 2
            Logger.d("sendPhoto thumb quality:$gifq byte size:${gif.size}, " +
                    "width:${thumb_w.element}, height:${thumb_h.element}")
        }
        oct.element = gif
    }
    Logger.d("sendPhoto handle thumb (ms)=" + (System.currentTimeMillis() - t1) +  " Thread:"+Thread.currentThread().name)
    Logger.d("sendPhoto thumbnailsBytes size: ${oct.element.size} ")
}
