/*
 * Receives downloaded bytes, decodes them into a bitmap with Glide, and writes that bitmap to the
 * gallery as a JPEG.
 */
package com.jalberio.im.component.message.model

import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.MediaSaver
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.sdk.deso.OsnReceiver

internal class ImageDownloadReceiver : OsnReceiver {
    /** Set once a decoded image has been handed to the gallery. */
    var saved = false

    override fun onCallback(data: ByteArray) {
        if (!data.hasNonNullBytes()) return
        val ctx = WmApp.appContext
        // submit().get() blocks the callback thread until Glide finishes decoding. A decode
        // failure throws here, before saved is set, so saved stays false.
        val bitmap = Glide.with(WmApp.appContext).asBitmap().load(data).submit().get()
        MediaSaver.saveBitmapAsJpeg(ctx, bitmap)
        saved = true
    }
}
