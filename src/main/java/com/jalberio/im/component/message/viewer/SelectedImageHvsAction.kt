/*
 * Wraps a Message and its PhotoViewHolder as a no-argument function. Invoking it starts QR
 * detection for that image through the customizer's processQrDetecting.
 */
package com.jalberio.im.component.message.viewer

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.library.imageviewer.viewholders.PhotoViewHolder

class SelectedImageHvsAction(
    private val customizer: MessageViewerCustomizer, private val data: Message,
    private val viewHolder: PhotoViewHolder
) : () -> Unit {
    override fun invoke() {
        customizer.processQrDetecting(data, viewHolder)
    }
}
