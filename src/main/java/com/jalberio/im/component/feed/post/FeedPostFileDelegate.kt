/*
 * Shows a feed post whose attachment is a file, as an icon and a file name fit to the screen
 * width. onCreateViewHolder inflates the file layout into the inner ViewHolder. onBindViewHolder
 * re-reads the message at the holder's current position, lets FeedPostCommonDelegate bind the
 * shared parts, then sets the icon, the name and tap handling. registerFileClickCallBack must run
 * before rows bind, because a row only gets a tap listener if a callback is set at that moment.
 */
package com.jalberio.im.component.feed.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.ScreenHelper
import com.jalberio.im.component.utils.extension.setEllipsizedText
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.setFeedFileIcon

class FeedPostFileDelegate : FeedPostCommonDelegate() {

    var callBackPostFile: PostFileBubbleCallback? = null

    interface PostFileBubbleCallback {
        fun onPostItemFileClick(position: Int)
    }

    /**
     * Rows that were bound earlier look this field up on each tap, so they call whichever callback
     * was set last.
     */
    fun registerFileClickCallBack(callBackPostFile: PostFileBubbleCallback) {
        this.callBackPostFile = callBackPostFile
    }

    inner class ViewHolder(itemView: View) : AbsFeedPostViewHolder(itemView) {

        val fileIcon: ImageView = itemView.findViewById(ResourceIds.iv_feed_post_item_file_icon)
        val fileName: TextView = itemView.findViewById(ResourceIds.tv_activity_new_post_files_name)
        val fileContainer: View = itemView.findViewById(ResourceIds.view_feed_post_item_file_container)
    }

    /**
     * Binding is skipped when adapterItems is null, empty or no longer than the position. For
     * example, with 3 items and position 3, the check 3 > 3 is false, so the row keeps whatever it
     * showed before.
     */
    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message) {

        val adapterItems = adapterItems

        // Bind the item currently at the holder's position, not the one passed in
        if (!adapterItems.isNullOrEmpty() && adapterItems.size > holder.absoluteAdapterPosition) {
            val newItem = adapterItems[holder.absoluteAdapterPosition] as Message
            super.onBindViewHolder(holder, newItem)
            updateFileIcon(holder, newItem)
            updateFileName(holder, newItem)
            initFileClickListener(holder)
        }
    }

    private fun initFileClickListener(holder: AbsFeedPostViewHolder) {
        val viewHolder = holder as ViewHolder
        if (callBackPostFile != null) {
            viewHolder.fileContainer.setOnClickListener {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after rows move.
                callBackPostFile?.onPostItemFileClick((holder as ViewHolder).absoluteAdapterPosition)
            }
        }
    }

    private fun updateFileIcon(holder: AbsFeedPostViewHolder, item: Message) {
        (holder as ViewHolder).fileIcon.setFeedFileIcon(item)
    }

    /**
     * The name is fit to the screen width less 108.getDp(), so wider screens show more of it. A
     * null file or name is passed on as null.
     */
    private fun updateFileName(holder: AbsFeedPostViewHolder, item: Message) {
        val file = item.content?.dataComplex?.dataFeedPost?.file
        (holder as ViewHolder).fileName.setEllipsizedText(
            file?.name,
            ScreenHelper.getScreenWidth() - 108.getDp()
        )
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AbsFeedPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_feed_post_file, parent, false)
        return ViewHolder(view)
    }
}
