/*
 * Shows an incoming music file: rounded bubble and container, a 28dp-rounded icon loaded by
 * setMusicMessageIcon, an ellipsized file name and the file size. The view-holder lifecycle hooks
 * work with Glide. Attaching resumes requests, and recycling clears the icon's load so a reused
 * view does not keep the old picture.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.res2.ResourceIds
import com.bumptech.glide.Glide
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.setMusicMessageIcon
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setEllipsizedText
import com.jalberio.im.component.utils.extension.setRoundCornerOutline

class IncomingMusicMessageViewHolder(itemView: View, payload: Any?) :
    BaseIncomingMessageViewHolder(itemView, payload) {

    val icon: ImageView = itemView.findViewById(ResourceIds.iv_msg_list_left_item_music_icon)
    val iconContainer: View =
        itemView.findViewById(ResourceIds.view_msg_list_left_item_music_icon_container)
    val name: TextView = itemView.findViewById(ResourceIds.tv_msg_list_left_item_music_name)
    val desc: TextView = itemView.findViewById(ResourceIds.tv_msg_list_left_item_music_desc)
    val container: View = itemView.findViewById(ResourceIds.view_msg_list_item_music_container)
    val activity = itemView.context as AppCompatActivity
    /**
     * The music icon serves as the image view the base class gets for the viewer.
     */
    override fun getViewerImageView(): ImageView? = icon

    override fun onBind(data: Message) {
        super.onBind(data)
        bubble!!.setRoundCornerOutline(5.dpToPx())
        container.setRoundCornerOutline(5.dpToPx())
        icon.setRoundCornerOutline(28.dpToPx())
        icon.setMusicMessageIcon(data)

        // dataFileMlt wins over dataFile. When both are null or there is no name, the name and
        // size text keep their previous values.
        val dataMlt = data.content?.dataFileMlt ?: data.content?.dataFile
        dataMlt?.let {
            dataMlt.desc?.name?.let { fileName ->
                name.setEllipsizedText(fileName, name.layoutParams.width)
                // The assertion relies on desc having been non-null when its name was read in the
                // enclosing let.
                desc.text =
                    FileCacheManager.formatBinarySize(dataMlt.desc!!.fileSize)
            }
        }
    }

    /**
     * The base attach handling runs first, then Glide resumes its requests.
     */
    override fun onViewAttachedToWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    ) {
        super.onViewAttachedToWindow(recyclerView, holder)


        // Glide.with(view) resolves to the RequestManager of the hosting fragment or activity.
        // Resuming therefore affects every request it owns, not only this icon.
        Glide.with(icon)
            .resumeRequests()
    }

    override fun onViewDetachedFromWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    ) {
        // Only the base handling runs. Glide requests are not paused when the view leaves the
        // window.
        super.onViewDetachedFromWindow(recyclerView, holder)
    }

    override fun onViewRecycled(holder: AbsViewHolder<*>) {
        super.onViewRecycled(holder)
        // The recycled holder is passed in as a parameter. Only a music holder is cleared, using
        // its own icon, which cancels any pending load into it and removes the image it showed.
        if (holder is IncomingMusicMessageViewHolder) {
            Glide.with(holder.icon)
                .clear(holder.icon)
        }
    }
}
