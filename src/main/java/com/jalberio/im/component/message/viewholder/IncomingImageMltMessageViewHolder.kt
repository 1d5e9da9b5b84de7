/*
 * Shows an incoming image sent as a big file, described by dataFileMlt. handleMltImage sizes the
 * image from the preview's width and height, then resizes the progress views and the text line to
 * match. The text line first shows the declared size. refreshSpecial later replaces it with
 * progress or the total from mltInfo. When the download finishes, downloadMltCompleted reloads
 * only the picture and keeps the sizing that was computed earlier.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.message.view.MessageSubsampleImageView
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.setMltMessageIcon
import com.jalberio.im.component.utils.extension.calcImageSize
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.formatProgress
import com.jalberio.im.component.utils.extension.isMltDescVisible
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import Peers.DownloadState

class IncomingImageMltMessageViewHolder(itemView: View, payload: Any?) : BaseIncomingMessageViewHolder(itemView, payload) {
    val image: MessageImageView = itemView.findViewById(ResourceIds.iv_msg_list_left_item_image_mlt)
    /**
     * Assigned in init; it is null when the layout has no subsampling view.
     */
    val longImage: MessageSubsampleImageView?
    val desc: TextView = itemView.findViewById<View>(ResourceIds.tv_msg_list_item_image_desc) as TextView
    val container: View = itemView.findViewById(ResourceIds.view_msg_list_item_image_mlt_container)
    val activity = itemView.context as AppCompatActivity

    init {
        longImage =
            itemView.findViewById(ResourceIds.iv_msg_list_left_item_image_mlt_subsampling);
    }

    override fun onBind(data: Message) {
        super.onBind(data)
        refreshImage(data)
    }

    override fun refreshImage(data: Message) {
        image ?: return
        image.tag = data.timeStamp
        handleMltImage(data)
    }


    /**
     * If dataFileMlt or its preview is null, the method returns early. No sizes, text or image are
     * set, and the view keeps its previous layout.
     */
    private fun handleMltImage(data: Message) {
        val radius = 5
        data.content?.dataFileMlt?.let {
            it.preview?.let { preview ->

                desc.setVisibleIf(data.isMltDescVisible())

                container.setRoundCornerOutline(radius.dpToPx())

                // The preview must carry both width and height, or the assertions throw.
                // calcImageSize gets the height and a 180dp bound and returns the width and height
                // used below.
                val size = preview.width!!
                        .calcImageSize(preview.height!!, 180.dpToPx())

                // New params replace the existing ones, so any rules or margins from the layout
                // file are dropped from the image view.
                val params = RelativeLayout.LayoutParams(size.width, size.height)

                image.layoutParams = params
                image.setRoundCornerOutline(radius.dpToPx())

                // match the progress views to the image size
                progressContainer?.let {
                    // Reassigning the params, not just mutating them, makes the view request a new
                    // layout with the progress container as tall as the image.
                    val _params = it.layoutParams
                    _params.height = size.height
                    it.layoutParams = _params
                }

                // The horizontal bar is made as wide as the image. Its height is left as it was.
                horizontalProgress?.let {
                    val _params = it.layoutParams
                    _params.width = size.width
                    it.layoutParams = _params
                }

                val descParams = desc.layoutParams
                descParams.width = size.width
                desc.layoutParams = descParams

                // desc
                val mime = data.content?.dataFileMlt?.metaDataInfo?.hash
                // This is the size as declared in the description. refreshSpecial may overwrite it
                // once mltInfo reports transfer numbers.
                desc.text = FileCacheManager.formatBinarySize(data.content?.dataFileMlt?.desc?.fileSize)

                image.setMltMessageIcon(data, sub_scale_img = longImage)
            }
        }
    }

    override fun refreshSpecial(message: Message) {
        message?.let {
            message.mltInfo?.let {
                // Unlike the file holder, only COMPLETED is excluded here. A FAILED transfer whose
                // file is missing locally still shows progress, for example "3 of 10 MB".
                when (!message.isMessageFileAvailable() &&
                        it.state != DownloadState.COMPLETED) {
                    true -> {
                        // currently downloading
                        desc.text = formatProgress(it.availSize, it.totalSize)
                    }
                    false -> {
                        //completed
                        desc.text = FileCacheManager.formatBinarySize(it.totalSize)
                    }

                }
            }
        }
    }



    /**
     * Reloads the picture without rerunning handleMltImage, so the size, outline and text set at
     * bind time stay.
     */
    override fun downloadMltCompleted(message: Message) {
        image.setMltMessageIcon(message, sub_scale_img = longImage)
    }



    override fun getViewerImageView(): ImageView = image
}
