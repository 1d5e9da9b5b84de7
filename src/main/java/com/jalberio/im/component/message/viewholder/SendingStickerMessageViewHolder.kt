/*
 * Shows a sent sticker message: bind runs the base sending binding, then refreshImage loads the
 * sticker into the image view and reports progress through the base holder's circular progress
 * indicator.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.extension.setStickerMessageIcon

class SendingStickerMessageViewHolder(itemView: View, payload: Any?) : BaseSendingMessageViewHolder(itemView, payload) {

    /**
     * Nullable because the layout may lack this view. refreshImage then does nothing, but
     * getViewerImageView throws.
     */
    val image: MessageImageView? = itemView.findViewById(ResourceIds.iv_msg_right_item_sticker_image)
    val activity: AppCompatActivity = itemView.context as AppCompatActivity

    override fun onBind(data: Message) {
        super.onBind(data)
        refreshImage(data)
    }

    override fun getViewerImageView(): ImageView {
        return image!!
    }

    override fun refreshImage(data: Message) {
        if(image == null){
            return
        }

        // The message timestamp is stored on the view before the load starts.
        image.tag = data.timeStamp
        image.setStickerMessageIcon(data, progress_bar = circleProgress)
    }
}
