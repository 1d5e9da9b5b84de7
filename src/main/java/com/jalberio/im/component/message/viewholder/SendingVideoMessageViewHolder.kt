/*
 * Binds a sent video message, sizing the cover image from the file's stored dimensions and showing
 * its duration. refreshImage carries all the work; onBind calls it right after super.onBind, and
 * it can be called again by itself. The computed size sets the cover, the width of the horizontal
 * progress bar and the duration label, and the height of the progress container, so the overlays
 * match the cover. An overlay icon is picked at the end by message kind.
 */
package com.jalberio.im.component.message.viewholder

import com.jalberio.im.component.utils.extension.setFileMessageIcon
import com.jalberio.im.component.utils.extension.setMltMessageIcon
import com.jalberio.im.component.utils.extension.isMltMessage
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import logging.Logger
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.calcImageSize
import com.jalberio.im.component.utils.extension.loadMessageImage
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import app.res2.ResourceIds

class SendingVideoMessageViewHolder(itemView: View, payload: Any?) :
    BaseSendingMessageViewHolder(itemView,payload) {
    val image: MessageImageView
    val duration: TextView = itemView.findViewById(ResourceIds.tv_msg_list_video_duration)

    val container: View = itemView.findViewById(ResourceIds.view_msg_list_item_video_cover_container)

    /**
     * The cast runs at construction, so building this holder needs an AppCompatActivity context.
     */
    val activity = itemView.context as AppCompatActivity
    /**
     * Keeps the last bound file's name, or an empty string when it has none. A message with no
     * file data leaves the earlier value in place.
     */
    var fileName: String = ""

    init {
        image = itemView.findViewById(ResourceIds.iv_msg_list_right_item_video_cover)
    }

    override fun getViewerImageView(): ImageView {
        return image
    }

    override fun onBind(data: Message) {
        super.onBind(data)
        refreshImage(data)
    }

    override fun refreshImage(data: Message) {
        super.refreshImage(data)
        Logger.d("glide test SendingVideoMessageViewHolder onBind")
        container.setRoundCornerOutline(5.dpToPx())
        image.setRoundCornerOutline(5.dpToPx())

        // MLT file data wins over plain file data. If both are null, sizing and the duration text
        // are skipped and only the icon step below runs.
        val dataFile = data.content?.dataFileMlt ?: data.content?.dataFile
        dataFile?.let {
            fileName = it.desc?.name ?: ""
            // Width and height fall back on their own: raw, then preview, then 200dp. For example,
            // a null raw with a 640 by 360 preview gives 640 by 360.
            val imageWidth = it.raw?.width
                ?: it.preview?.width ?: 200.dpToPx()
            val imageHeight = it.raw?.height
                ?: it.preview?.height ?: 200.dpToPx()

            // The 200dp value is passed as the limit to calcImageSize, and the same result sizes
            // every view below.
            val imageSize = imageWidth.calcImageSize(imageHeight, 200.dpToPx())
            val layoutParams = RelativeLayout.LayoutParams(imageSize.width, imageSize.height)

            image.layoutParams = layoutParams
            // horizontalProgress and progressContainer may be null; a null one is skipped.
            horizontalProgress?.let {
                val lp = it.layoutParams
                lp.width = imageSize.width

                it.layoutParams = lp
            }

            // The params are read, changed and assigned back, so the view picks up the new width.
            val durationParams = duration.layoutParams
            durationParams.width = imageSize.width
            duration.layoutParams = durationParams

            progressContainer?.let {
                val lp = it.layoutParams
                lp.height = imageSize.height

                it.layoutParams = lp
            }

            // With no duration the label text is cleared.
            if (it.desc?.duration != null) {
                val d = it.desc?.duration!!
                Logger.d("video duration in message list: $d")
                duration.text = DateUtils.formatDurationTime(it.desc?.duration!!)
            } else {
                duration.text = ""
            }
        }
        // This runs even when there is no file data, choosing the MLT overlay or the file overlay
        // by isMltMessage.
        if (data.isMltMessage()) image.setMltMessageIcon(data) else image.setFileMessageIcon(data)
    }
}
