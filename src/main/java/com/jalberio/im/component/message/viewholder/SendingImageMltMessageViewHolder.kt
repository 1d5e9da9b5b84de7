/*
 * Binds a sent multi-part image. It sizes the preview from its width and height, makes the
 * progress views and the size line match that size, and loads the image together with the
 * subsampling view. refreshImage tags the view and runs handleMltImage. refreshSpecial later swaps
 * the size line for a progress figure while a transfer is unfinished, and downloadMltCompleted
 * reloads the image.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.message.view.MessageSubsampleImageView
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.setMltMessageIcon
import com.jalberio.im.component.utils.extension.calcImageSize
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.formatProgress
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.isMltDescVisible
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setRoundCornerOutlineFloat
import com.jalberio.im.component.utils.extension.setVisibleIf

import Peers.DownloadState

import app.res2.DimenRes
import app.res2.ResourceIds

class SendingImageMltMessageViewHolder(itemView: View, payload: Any?) :
  BaseSendingMessageViewHolder(itemView, payload) {

  val image = itemView.findViewById<MessageImageView>(ResourceIds.iv_msg_right_item_image_mlt)
  val longImage =
    itemView.findViewById<MessageSubsampleImageView>(ResourceIds.iv_msg_right_item_image_mlt_subsampling)
  val desc: TextView = itemView.findViewById(ResourceIds.tv_msg_list_item_image_desc)
  val container = itemView.findViewById<View>(ResourceIds.view_msg_list_item_image_mlt_container)

  val activity = itemView.context as AppCompatActivity

  /**
   * Once the multi-part download finishes, the image is reloaded through the same call that
   * handleMltImage uses.
   */
  override fun downloadMltCompleted(message: Message) {
    image.setMltMessageIcon(message, sub_scale_img = longImage)
  }

  private fun handleMltImage(data: Message) {
    // Without multi-part data or a preview, nothing is resized or loaded.
    val sData = data.content?.dataFileMlt ?: return
    val previewData = sData.preview ?: return
    desc.setVisibleIf(data.isMltDescVisible())
    container.setRoundCornerOutline(5.dpToPx())
    // Preview width and height must be non-null or this throws; the size is computed with dp180 as
    // its limit.
    val displaySize = calcImageSize(
      previewData.width!!,
      previewData.height!!,
      activity.resources.getDimensionPixelSize(DimenRes.dp180)
    )
    // Fresh RelativeLayout params carry only the size, without any rules or margins the old params
    // had.
    val lp = RelativeLayout.LayoutParams(displaySize.width, displaySize.height)
    this.image.layoutParams = lp
    image.setRoundCornerOutlineFloat(activity.resources.getDimension(DimenRes.dp5))

    // The progress overlay takes the image height and the bar takes its width, so both line up
    // with the resized preview.
    if (progressContainer != null) {
      val lp1 = progressContainer.layoutParams
      lp1.height = displaySize.height
      progressContainer.layoutParams = lp1
    }

    if (horizontalProgress != null) {
      val lp2 = horizontalProgress.layoutParams
      lp2.width = displaySize.width
      horizontalProgress.layoutParams = lp2
    }

    // The size line is made as wide as the image.
    val lp3 = desc.layoutParams
    lp3.width = displaySize.width
    desc.layoutParams = lp3
    desc.text = FileCacheManager.formatBinarySize(
      data.content?.dataFileMlt?.desc?.fileSize
    )
    val resourceKey = data.content?.dataFileMlt?.metaDataInfo?.hash
    image.setMltMessageIcon(data, sub_scale_img = longImage)
  }

  override fun getViewerImageView(): ImageView {
    return image
  }

  override fun onBind(data: Message) {
    super.onBind(data)
    refreshImage(data)
  }

  override fun refreshImage(data: Message) {
    if (image == null) return
    image.tag = data.timeStamp
    handleMltImage(data)
  }

  override fun refreshSpecial(message: Message) {
    // Progress shows while the file is not available and the state is not COMPLETED; unlike the
    // file holder, a FAILED state still shows progress here. Without transfer info, the line keeps
    // what handleMltImage set.
    message?.mltInfo?.let { info ->
      if (!isMessageFileAvailable(message) && info.state != DownloadState.COMPLETED) {
        desc.text = formatProgress(info.availSize, info.totalSize)
        return
      }
      desc.text = FileCacheManager.formatBinarySize(info.totalSize)
    }
  }
}
