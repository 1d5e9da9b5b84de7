package com.jalberio.im.component.message.viewholder

import android.view.View
import app.res2.DimenRes
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageLinkPreview
import com.jalberio.im.component.utils.extension.bindLinkPreview
import com.jalberio.im.component.utils.extension.getDimensionPx
import kotlin.math.roundToInt

/**
 * Shows an incoming quote message that also carries a link preview. The quote binding from the
 * parent runs first. The preview is then bound into its own view, and the quote is widened to the
 * maximum bubble text width.
 */
class IncomingLinkPreviewMessageViewHolder(itemView: View, payload: Any?) :
    IncomingQuoteMessageViewHolder(itemView, payload) {


    var linkPreview = itemView.findViewById<MessageLinkPreview>(ResourceIds.link_preview)

    override fun onBind(data: Message) {
        super.onBind(data)
        itemView.bindLinkPreview(data, linkPreview)
        // The width is set in place on the quote's existing params. It is the dimension's pixel
        // value rounded to the nearest integer.
        quote.layoutParams.width = DimenRes.dp_msg_bubble_text_max_width.getDimensionPx().roundToInt()
    }
}
