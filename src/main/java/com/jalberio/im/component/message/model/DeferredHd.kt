/*
 * Produces the HD rendition of a photo being sent, writing its dimensions and encoded bytes into
 * caller-owned Ref holders instead of returning them. The target size comes from scaling the raw
 * dimensions with a 2000px cap. For animated input the HD size is zeroed and nothing is decoded,
 * so hdBytes keeps whatever the caller put there. Otherwise Glide decodes the file at the target
 * size and BitmapCompressor encodes it at quality 80.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.ImageSize
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.scaleImageSize
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import imaging.BitmapCompressor

/**
 *
 * HD  最大 2000px
 *
 */
internal suspend fun CoroutineScope.deferredHd(
    rawWidth: Ref.IntRef,
    rawHeight: Ref.IntRef,
    hdWidth: Ref.IntRef,
    hdHeight: Ref.IntRef,
    isAnimate: Boolean,
    file: Ref.ObjectRef<File>,
    hdBytes: Ref.ObjectRef<ByteArray>,
) {
    val t = System.currentTimeMillis()
    // HD  最大 2000px
    val hdSize: ImageSize =
        scaleImageSize(rawWidth.element, rawHeight.element, 2000, 80.dpToPx())
    hdWidth.element = hdSize.width
    hdHeight.element = hdSize.height
    if (isAnimate) {
        hdWidth.element = 0
        hdHeight.element = 0
    } else {
        // submit().get() blocks the current thread until Glide finishes decoding. RGB_565 stores 2
        // bytes per pixel, half of ARGB_8888, which keeps a 2000px bitmap smaller in memory.
        val hdBtp = Glide
                .with(WmApp.appContext)
                .asBitmap()
                .load(file.element)
                .format(DecodeFormat.PREFER_RGB_565)
                .submit(hdWidth.element, hdHeight.element)
                .get()
        hdBytes.element = BitmapCompressor.compress(hdBtp, 80)
    }

    Logger.d("sendPhoto [w:${hdWidth.element} h:${hdHeight.element}] size ${FileCacheManager.formatBinarySize(
        hdBytes.element.size.toLong())}, file path[${file.element.absolutePath}]")
    Logger.d("sendPhoto handle hd:" + (System.currentTimeMillis() - t) + "ms thread:" + java.lang.Thread.currentThread().name)
}
