/*
 * Binds an outgoing file message shown as a music card. After the base binding, it rounds the
 * bubble, the container and the icon, fills in the name and the readable file size from the file
 * description, and loads the icon. onViewRecycled cancels the icon's Glide load, so a reused
 * holder does not get a stale image.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.res2.ResourceIds
import com.bumptech.glide.Glide
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setEllipsizedText
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setMusicMessageIcon
import com.jalberio.im.component.utils.FileCacheManager

class SendingMusicMessageViewHolder(itemView: View, payload: Any?) : BaseSendingMessageViewHolder(itemView, payload) {

    val activity = (itemView.context as AppCompatActivity)
    val icon: ImageView = itemView.findViewById(ResourceIds.iv_msg_list_right_item_music_icon)
    val iconContainer: View = itemView.findViewById(ResourceIds.view_msg_list_right_item_music_icon_container)
    val name: TextView = itemView.findViewById(ResourceIds.tv_msg_list_right_item_music_name)
    val desc: TextView = itemView.findViewById(ResourceIds.tv_msg_list_right_item_music_desc)
    val container: View = itemView.findViewById(ResourceIds.view_msg_list_item_music_container)

    /**
     * Exposes the music icon as the image view that the base class hands to its viewer.
     */
    override fun getViewerImageView(): ImageView = icon

    override fun onBind(data: Message) {
        super.onBind(data)
        bubble?.setRoundCornerOutline(5.dpToPx())
        container.setRoundCornerOutline(5.dpToPx())
        icon.setRoundCornerOutline(28.dpToPx())
        // dataFileMlt is preferred; dataFile is used only when dataFileMlt is null.
        val dataFile = data.content?.dataFileMlt ?: data.content?.dataFile
        // Runs only when a name is present; otherwise the name and size views keep whatever text
        // they already had.
        dataFile?.desc?.name?.run {
            name.setEllipsizedText(this, name.layoutParams.width)
            // The non-null assertion holds because the run block is reached only through a
            // non-null desc.
            desc.text = FileCacheManager.formatBinarySize(dataFile.desc!!.fileSize)
        }
        icon.setMusicMessageIcon(data)
    }

    override fun onViewRecycled(holder: AbsViewHolder<*>) {
        super.onViewRecycled(holder)
        if (holder is SendingMusicMessageViewHolder) {
            // Clearing the request cancels any pending load into this icon and releases the image
            // it held.
            Glide.with(holder.icon).clear(holder.icon)
        }
    }
}
