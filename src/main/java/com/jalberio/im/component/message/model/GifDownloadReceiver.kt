/*
 * Receives bytes from the native load and saves them to the gallery as a GIF.
 */
package com.jalberio.im.component.message.model

import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.MediaSaver
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.sdk.deso.OsnReceiver

internal class GifDownloadReceiver : OsnReceiver {
    /** Set once the GIF has been handed to the gallery. */
    var saved = false

    /**
     * Data that fails hasNonNullBytes is skipped and saved stays false, so the caller publishes no
     * result.
     */
    override fun onCallback(data: ByteArray) {
        if (!data.hasNonNullBytes()) return
        MediaSaver.saveGif(WmApp.appContext, data)
        saved = true
    }
}
