/*
 * Builds the preview rendition of a photo being sent, scaled to at most 200dp (converted to px),
 * and writes its size and bytes into caller-owned Ref holders. For animated images the preview is
 * the raw file bytes themselves, so rawBytes must already be filled, as deferredRaw does.
 * Otherwise Glide decodes the file at preview size and the bitmap is compressed at quality 50.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.scaleImageSize
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import imaging.BitmapCompressor

/**
 *
 * prev(预览图) 200dp 50q
 *
 */
internal suspend fun CoroutineScope.deferredPrev(
    rawWidth: Ref.IntRef,
    rawHeight: Ref.IntRef,
    prevWidth: Ref.IntRef,
    prevHeight: Ref.IntRef,
    isAnimate: Boolean,
    prevBytes: Ref.ObjectRef<ByteArray>,
    rawBytes: Ref.ObjectRef<ByteArray>,
    file: Ref.ObjectRef<File>
) {
    val t = System.currentTimeMillis()
    val size = scaleImageSize(rawWidth.element, rawHeight.element, 200.dpToPx(), 80.dpToPx())
    // 预览图
    prevWidth.element = size.width
    prevHeight.element = size.height
    if (isAnimate) {
       // If rawBytes was never filled, the preview becomes an empty array rather than failing.
       prevBytes.element = rawBytes.element ?: byteArrayOf()
    } else {
        val prevBtp = Glide.with(WmApp.appContext)
                .asBitmap()
                .load(file.element)
                .submit(prevWidth.element, prevHeight.element)
                .get()
        prevBytes.element = BitmapCompressor.compress(prevBtp, 50)
    }
    // Integer division truncates: 1500 bytes logs as 1KB, and anything under 1024 bytes logs as
    // 0KB.
    Logger.d("sendPhoto prevBytes size:${(prevBytes.element.size / 1024)}KB")
    Logger.d("sendPhoto handle preview:" + (System.currentTimeMillis() - t) + "ms thread:" + Thread.currentThread().name)
}
