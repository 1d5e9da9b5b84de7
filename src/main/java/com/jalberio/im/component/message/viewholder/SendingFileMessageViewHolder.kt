/*
 * Binds a sent file message: it rounds the bubble and the icon frame, shows the ellipsized file
 * name, a size or download-progress line, and a type icon. onBind takes the description from the
 * multi-part payload when there is one, else from the plain file payload. refreshSpecial decides
 * between a byte size and a progress figure.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import logging.Logger

import com.bumptech.glide.Glide
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.setFileMessageIcon
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.formatProgress
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.setEllipsizedText
import com.jalberio.im.component.utils.extension.setRoundCornerOutline

import Peers.DownloadState

import app.res2.ResourceIds

class SendingFileMessageViewHolder(itemView: View, payload: Any?) :
  BaseSendingMessageViewHolder(itemView, payload) {
  val icon = itemView.findViewById<MessageImageView>(ResourceIds.iv_msg_list_right_item_file)
  val name = itemView.findViewById<TextView>(ResourceIds.tv_msg_list_right_item_file_name)
  val desc = itemView.findViewById<TextView>(ResourceIds.tv_msg_list_right_item_file_desc)

  val container = itemView.findViewById<View>(ResourceIds.view_msg_list_item_file_container)
  val activity = itemView.context as AppCompatActivity

  /**
   * Reloads the icon from an Int resource stored in its tag; any other tag, or no tag, leaves the
   * icon untouched.
   */
  private fun reloadIcon() {
    val mimeType = icon.tag as? Int ?: return
    Glide.with(icon).load(mimeType).into(icon)
  }

  override fun onBind(data: Message) {
    super.onBind(data)
    Logger.d("glide sending file onBind")
    bubble?.setRoundCornerOutline(5.dpToPx())
    container.setRoundCornerOutline(5.dpToPx())
    val fileDesc = data.content?.run { this.dataFileMlt ?: dataFile }?.desc
    fileDesc?.name?.let {
      name.setEllipsizedText(it, name.layoutParams.width)
      // The size line is refreshed only when a file name is present.
      refreshSpecial(data)
    }
    icon.setFileMessageIcon(data)
  }

  override fun refreshSpecial(message: Message) {
    // For big files without transfer info, the size comes from the multi-part description. With
    // transfer info, progress shows only while the file is not available locally and the state is
    // neither COMPLETED nor FAILED; otherwise the total size shows.
    if (message?.content?.isBigFile == true) {
      if (message.mltInfo == null) {
        val fileDesc = message.content?.dataFileMlt?.desc
        desc.text = FileCacheManager.formatBinarySize(fileDesc?.fileSize)
        return
      }
      message.mltInfo?.let { info ->
        if (!isMessageFileAvailable(message) && info.state != DownloadState.COMPLETED
          && info.state != DownloadState.FAILED
        ) {
          desc.text = formatProgress(info.availSize, info.totalSize)
          return
        }
        desc.text = FileCacheManager.formatBinarySize(info.totalSize)
      }
    } else {
      // Other files show the size from the plain payload.
      val fileDesc = message?.content?.dataFile?.desc
      desc.text = FileCacheManager.formatBinarySize(fileDesc?.fileSize)
    }
  }
}
