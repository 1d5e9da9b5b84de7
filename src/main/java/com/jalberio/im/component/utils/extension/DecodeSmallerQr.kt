/*
 * Shrinks a bitmap step by step, up to six times, decoding a QR code after each step and resuming
 * the waiting coroutine with the first non-empty text.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.Bitmap
import logging.Logger
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import imaging.BitmapCompressor

internal fun decodeSmallerQr(
    small: Ref.ObjectRef<Bitmap>,
    resultSmall: Ref.ObjectRef<String?>,
    cont: CancellableContinuation<String>
) {
    for (i in 0..5) {
        small.element = BitmapCompressor.shrink(small.element)
        if (small.element == null) break
        // A null or recycled bitmap stops the loop without touching the continuation. The Refs
        // keep the last shrunk image and the last decode result for the caller.
        if (small.element!!.isRecycled) break
        resultSmall.element = BitmapCompressor.decode(small.element)
        Logger.d("qr code smaller result:[${resultSmall.element.toString()}]")
        if (!resultSmall.element.isNullOrEmpty() && cont.isActive) {
            cont.resume(resultSmall.element!!)
            cont.cancel()
            break
        }
    }
}
