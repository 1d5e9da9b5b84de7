/*
 * Shows an incoming image message. onBind runs the base binding and then refreshImage, which is
 * also a base hook that can be called alone to redraw the image. The circle progress and the
 * subsampling view go to setPhotoMessageIcon along with the message.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.message.view.MessageSubsampleImageView
import com.jalberio.im.component.utils.extension.setPhotoMessageIcon

class IncomingImageMessageViewHolder(itemView: View, payload: Any?) :
    BaseIncomingMessageViewHolder(itemView, payload) {

    val image: MessageImageView? = itemView.findViewById(ResourceIds.iv_msg_list_left_item_image)
    val longImage: MessageSubsampleImageView? = itemView.findViewById(
        ResourceIds.iv_msg_list_left_item_image_subsampling
    )

    /**
     * Requires the layout to contain the image view; the assertion throws if findViewById found
     * none.
     */
    override fun getViewerImageView(): ImageView = image!!

    override fun onBind(data: Message) {
        super.onBind(data)
        refreshImage(data)
    }

    override fun refreshImage(data: Message) {
        // Without an image view in the layout, nothing is bound.
        image ?: return
        image.tag = data.timeStamp
        image.setPhotoMessageIcon(data, progress_bar = circleProgress, sub_scale_img = longImage)

    }

}
