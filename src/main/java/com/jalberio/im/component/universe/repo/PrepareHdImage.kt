/*
 * Decodes a non-GIF image at a size derived from its raw dimensions and stores the compressed
 * bytes, returning everything through the Ref out-parameters, which the caller reads after the
 * call.
 */
package com.jalberio.im.component.universe.repo

import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.scaleSize
import com.jalberio.im.component.utils.extension.dpToPx
import imaging.BitmapCompressor
import logging.Logger
import java.io.File
import kotlin.jvm.internal.Ref

suspend fun prepareHdImage(
    rawWidth:Ref.IntRef,
    rawHeight:Ref.IntRef,
    hdWidth: Ref.IntRef,
    hdHeight: Ref.IntRef,
    isGif: Boolean,
    file: File,
    hdBytes: Ref.ObjectRef<ByteArray>
) {
    val startHandleImage = System.currentTimeMillis()
    val scaledSize = scaleSize(
        rawWidth.element,
        rawHeight.element,
        2000,
        80.dpToPx()
    )
    hdWidth.element = scaledSize.width
    hdHeight.element = scaledSize.height

    // GIFs get zero HD sizes and no decode, so hdBytes keeps whatever the caller put in it.
    if (isGif){
        hdWidth.element = 0
        hdHeight.element = 0
    } else {
        // get() blocks the calling thread until Glide finishes, and Glide rejects this call on the
        // main thread.
        val bitmap = Glide
            .with(WmApp.appContext)
            .asBitmap()
            .load(file)
            .submit(hdWidth.element,hdHeight.element)
            .get()
        hdBytes.element = BitmapCompressor.compress(bitmap,100)
    }

    Logger.d("sendPhoto hdBytes size(KB) : " + hdBytes.element.size/1024 + ", file["+file.absolutePath+"]")
    Logger.d(
        "sendPhoto handle hd (ms)=" + (System.currentTimeMillis() - startHandleImage)
                + " Thread:" + Thread.currentThread().name
    )
}
