/*
 * Shows an incoming file message: rounded bubble and container, an ellipsized file name, a type
 * icon and a text line with either the file size or the download progress. onBind runs the base
 * binding first and calls refreshSpecial only when a file name is present. refreshSpecial also
 * overrides a base hook, so it can be called again on its own to update the text line while a
 * download runs. For big files it picks progress or total size from the message's mltInfo state
 * and sizes.
 */
package com.jalberio.im.component.message.viewholder

import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import app.res2.ResourceIds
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

class IncomingFileMessageViewHolder(itemView: View, payload: Any?) :
    BaseIncomingMessageViewHolder(itemView, payload) {

    val icon: MessageImageView = itemView.findViewById(ResourceIds.iv_msg_list_left_item_file)
    val name: TextView = itemView.findViewById(ResourceIds.tv_msg_list_left_item_file_name)
    val desc: TextView = itemView.findViewById(ResourceIds.tv_msg_list_left_item_file_desc)
    val container: View = itemView.findViewById(ResourceIds.view_msg_list_item_file_container)
    val activity = itemView.context as AppCompatActivity

    override fun onBind(data: Message) {
        super.onBind(data)
        bubble!!.setRoundCornerOutline(5.dpToPx())
        container.setRoundCornerOutline(5.dpToPx())
        // dataFileMlt wins over dataFile. When both are null, the name and text line are not
        // touched, so they keep whatever this view showed before.
        val dataMlt = data.content?.dataFileMlt ?: data.content?.dataFile
        dataMlt?.let {
            // The size or progress text is written only when the description has a name; a file
            // without a name gets only the icon below.
            dataMlt.desc?.name?.let { fileName ->
                name.setEllipsizedText(fileName, name.layoutParams.width)
                refreshSpecial(data)
            }
        }
        icon.setFileMessageIcon(data)
    }

    override fun refreshSpecial(message: Message) {
        when {
            // Big files take their numbers from dataFileMlt or mltInfo. Every other file reads the
            // size from dataFile, even when dataFileMlt is set.
            message != null && message.content?.isBigFile == true -> {
                // Until mltInfo exists, no transfer numbers are known, so the declared file size
                // from the description is shown instead.
                if (message.mltInfo == null) {
                    val atts = message.content?.dataFileMlt
                    desc.text =
                        FileCacheManager.formatBinarySize(atts?.desc?.fileSize)
                } else {
                    message.mltInfo?.let {
                        // Progress appears only while the file is not available locally and the
                        // state is neither COMPLETED nor FAILED. For example, a FAILED transfer
                        // with 3 of 10 MB shows the 10 MB total, not the progress.
                        when (!message.isMessageFileAvailable() && it.state != DownloadState.COMPLETED && it.state != DownloadState.FAILED) {
                            true -> // currently downloading
                                desc.text = formatProgress(it.availSize, it.totalSize)
                            false -> // not downloading: show the total size
                                desc.text = FileCacheManager.formatBinarySize(it.totalSize)
                        }
                    }
                }
            }
            else -> {
                // formatBinarySize receives null when dataFile or its description is missing, and
                // the text shows whatever that call returns.
                desc.text =
                    FileCacheManager.formatBinarySize(message?.content?.dataFile?.desc?.fileSize)
            }
        }
    }


}
