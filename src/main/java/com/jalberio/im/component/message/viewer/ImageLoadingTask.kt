/*
 * Repeatedly asks the native holder for the offload status of the message's preview image, passed
 * as UTF-8 bytes, until the result equals 1000, then shows the viewer's actions container on the
 * main thread.
 */
package com.jalberio.im.component.message.viewer

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.msgImagePreviewOffload
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import Peers.NativeClassHolder
import com.jalberio.im.library.imageviewer.core.Photo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ImageLoadingTask(private val data: Photo, private val customizer: MessageViewerCustomizer) {
    suspend fun run() {
        var offloaded = false
        // Poll until the preview image reports the offloaded status, then show the actions
        while (true) {
            offloaded = NativeClassHolder.instance
                .osnOffloadedStatus((data as Message).msgImagePreviewOffload.toUtf8ByteArray()) == 1000

            // The delay comes before the exit check, so the container appears at least 200 ms
            // after the first query. It is also the loop's only suspension point, where cancelling
            // the coroutine stops the polling.
            delay(200L)
            if (offloaded)
                break
        }
        // Views must be touched on the main thread; a null container means nothing is shown.
        withContext(Dispatchers.Main) {
            customizer.actionsContainer?.setVisible(true)
        }
    }
}
