/*
 * Scales the image file to the preview size derived from w and h, writes that size into pre_w and
 * pre_h, and leaves the encoded bytes in rgb; results go out through the Ref holders, not a return
 * value.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.previewSize
import java.io.File
import kotlin.jvm.internal.Ref
import imaging.BitmapCompressor

/*
 * Builds the preview bytes of the image file, scaled to the preview size
 */
internal suspend fun sendComplexImageDeferredPrev(
    w: Ref.IntRef,
    h: Ref.IntRef,
    pre_w: Ref.IntRef,
    pre_h: Ref.IntRef,
    file: File?,
    rgb: Ref.ObjectRef<ByteArray>
){
    val t1 = System.currentTimeMillis()
    val size = previewSize(w.element, h.element)
    pre_w.element = size.width
    pre_h.element = size.height
    // get() blocks until Glide has loaded and resized the bitmap, so callers must be off the main
    // thread.
    val bmp = Glide.with(WmApp.appContext).asBitmap()
        .load(file).submit(pre_w.element, pre_h.element).get()
    rgb.element = BitmapCompressor.compress(bmp, 100)
    Logger.d("sendPhoto prevBytes size(KB) : ${rgb.element.size / 1024}")
    Logger.d("sendPhoto handle preview (ms)=" + (System.currentTimeMillis() - t1) +  " Thread:"+Thread.currentThread().name)
}
