/*
 * Binds a sticker message by tagging the image view with the message timestamp and handing loading
 * to setStickerMessageIcon, with the base holder's circleProgress as progress indicator.
 * refreshImage does nothing when the layout has no sticker view, but getViewerImageView throws
 * then.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.extension.setStickerMessageIcon

import app.res2.ResourceIds

class IncomingStickerMessageViewHolder(itemView: View, payload: Any?) :
    BaseIncomingMessageViewHolder(itemView, payload) {

    val image: MessageImageView? = itemView.findViewById(ResourceIds.iv_msg_list_left_item_sticker_image)

    override fun getViewerImageView(): ImageView? {
        return image!!
    }

    override fun onBind(data: Message) {
        super.onBind(data)
        refreshImage(data)
    }

    override fun refreshImage(data: Message) {
        image ?: return

        image.tag = data.timeStamp
        image.setStickerMessageIcon(data, progress_bar = circleProgress)
    }
}
