/*
 * Binds an outgoing message that has a link preview: the quote-bubble binding from
 * SendingQuoteMessageViewHolder runs first, and then the preview image is filled in from the
 * message.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import app.res2.DimenRes
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageLinkPreview
import com.jalberio.im.component.utils.extension.setLinkPreviewImage
import com.jalberio.im.component.utils.extension.getDimensionPx
import kotlin.math.roundToInt

class SendingLinkPreviewMessageViewHolder(itemView: View, payload: Any?) : SendingQuoteMessageViewHolder(itemView, payload) {

    var linkPreview: MessageLinkPreview = itemView.findViewById(ResourceIds.link_preview)

    override fun onBind(data: Message) {
        super.onBind(data)
        setLinkPreviewImage(itemView, data, linkPreview)
        // This runs after super.onBind, so this fixed maximum bubble text width replaces any quote
        // width set during the parent's binding.
        quote.layoutParams.width = getDimensionPx(DimenRes.dp_msg_bubble_text_max_width).roundToInt()
    }
}
