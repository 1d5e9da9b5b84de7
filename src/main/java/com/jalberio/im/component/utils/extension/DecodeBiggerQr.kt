/*
 * Tries up to six times to read a QR code from ever larger copies of a bitmap, resuming the
 * waiting coroutine with the first non-empty decoded text.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.Bitmap
import logging.Logger
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import imaging.BitmapCompressor

internal fun decodeBiggerQr(
    big: Ref.ObjectRef<Bitmap>,
    resultBig: Ref.ObjectRef<String?>,
    cont: CancellableContinuation<String>
) {
    for (i in 0..5) {
        big.element = BitmapCompressor.enlarge(big.element)
        // A null or recycled bitmap ends the search and leaves the continuation untouched.
        if (big.element == null) break
        if (big.element!!.isRecycled) break
        val time = System.currentTimeMillis()
        resultBig.element = BitmapCompressor.decode(big.element)
        val time2 = System.currentTimeMillis()
        Logger.d("qr code bigger time[${(time2 - time)}ms] result:[${resultBig.element.toString()}]")
        // The isActive check keeps this from resuming a continuation that is already finished or
        // cancelled.
        if (!resultBig.element.isNullOrEmpty() && cont.isActive) {
            cont.resume(resultBig.element!!)
            cont.cancel()
            break
        }
    }
}
