/*
 * Binds a sent single-image message by handing the message, the circular progress bar and the
 * subsampling view to setPhotoMessageIcon. onBind and refreshImage share that path, and
 * getViewerImageView exposes the normal image view.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.message.view.MessageSubsampleImageView
import com.jalberio.im.component.utils.extension.setPhotoMessageIcon

import app.res2.ResourceIds

class SendingImageMessageViewHolder(itemView: View, payload: Any?) :
  BaseSendingMessageViewHolder(itemView, payload) {
  val image = itemView.findViewById<MessageImageView>(ResourceIds.iv_msg_right_item_image)
  val longImage =
    itemView.findViewById<MessageSubsampleImageView>(ResourceIds.iv_msg_right_item_image_subsampling)
  val activity = itemView.context as AppCompatActivity

  override fun getViewerImageView(): ImageView {
    return image
  }

  override fun onBind(data: Message) {
    super.onBind(data)
    refreshImage(data)
  }

  override fun refreshImage(data: Message) {
    // When the layout lacks this view, nothing is tagged or loaded.
    if (image == null) return
    image.tag = data.timeStamp
    image.setPhotoMessageIcon(
      data,
      progress_bar = circleProgress,
      sub_scale_img = longImage
    )
  }

}
