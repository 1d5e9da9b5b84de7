/*
 * Binds an incoming video message: it sizes the cover image and the views around it from the
 * video's dimensions, shows the formatted duration and sets the file-type icon. onBind adds
 * nothing beyond the base bind and refreshImage, which does all the video-specific work.
 * getViewerImageView hands the cover image view to the base class.
 */
package com.jalberio.im.component.message.viewholder

import logging.Logger

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.res2.ResourceIds
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.extension.setFileMessageIcon
import com.jalberio.im.component.utils.extension.setMltMessageIcon
import com.jalberio.im.component.utils.extension.isMltMessage
import com.jalberio.im.component.utils.extension.calcImageSize
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setRoundCornerOutline

class IncomingVideoMessageViewHolder(
    itemView: View,
    payload: Any?,
) : BaseIncomingMessageViewHolder(itemView, payload) {
    val image: MessageImageView = itemView.findViewById(ResourceIds.iv_msg_list_left_item_video_cover)
    val duration: TextView = itemView.findViewById(ResourceIds.tv_msg_list_video_duration)
    /**
     * Set only when file info is present, so a message without it leaves the previous value in
     * place.
     */
    var fileName: String = ""
    val container: View = itemView.findViewById(ResourceIds.view_msg_list_item_video_cover_container)

    val activity = itemView.context as AppCompatActivity

    override fun getViewerImageView(): ImageView = image

    override fun onBind(data: Message) {
        super.onBind(data)
        refreshImage(data)
    }

    override fun refreshImage(data: Message) {
        super.refreshImage(data)
        Logger.d("glide test SendingVideoMessageViewHolder onBind")
        container.setRoundCornerOutline(dpToPx(7))
        image.setRoundCornerOutline(dpToPx(5))

        // dataFileMlt wins over dataFile. With neither present, the sizes, fileName and duration
        // text keep their earlier values, and only the icon at the end is set.
        val fileInfo = data.content?.dataFileMlt ?: data.content?.dataFile
        if (fileInfo != null) {
            fileName = fileInfo.desc?.name ?: ""

            // Each dimension falls back on its own: raw first, then preview, then 200dp. For
            // example, no raw info and a 640x360 preview pass 640 and 360 to calcImageSize.
            val width = fileInfo.raw?.width ?: fileInfo.preview?.width ?: dpToPx(200)
            val height = fileInfo.raw?.height ?: fileInfo.preview?.height ?: dpToPx(200)

            val size = calcImageSize(width, height, dpToPx(200))
            val layoutParams = RelativeLayout.LayoutParams(size.width, size.height)
            image.layoutParams = layoutParams
            // The clip container is 1dp narrower and shorter than the image. The progress bar and
            // duration label take the image's width, and the progress container takes its height,
            // so the overlays line up with the cover.
            container.layoutParams.width = size.width - dpToPx(1)
            container.layoutParams.height = size.height - dpToPx(1)
            horizontalProgress?.let {
                val stub = it.layoutParams
                stub.width = size.width
                it.layoutParams = stub
            }
            val durationParams = duration.layoutParams
            durationParams.width = size.width
            duration.layoutParams = durationParams
            progressContainer?.let {
                val params = it.layoutParams
                params.height = size.height
                it.layoutParams = params
            }


            val dur = fileInfo.desc?.duration
            // Without a duration, the label text is cleared.
            if (dur != null) {
                Logger.d("video duration in message list: $dur")
                duration.text = DateUtils.formatDurationTime(dur)
            } else {
                duration.text = ""
            }
        }
        // Runs whether or not file info was found, and isMltMessage picks which icon setter is
        // used.
        if (data.isMltMessage()) image.setMltMessageIcon(data) else image.setFileMessageIcon(data)
    }
}
