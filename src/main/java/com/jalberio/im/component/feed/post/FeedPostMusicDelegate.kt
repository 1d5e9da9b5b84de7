/*
 * Shows a feed post whose attachment is audio: a rounded cover image, the file name and its
 * formatted size inside a rounded container. onCreateViewHolder inflates the music layout into the
 * inner ViewHolder. onBindViewHolder re-reads the message at the holder's current position, lets
 * FeedPostCommonDelegate bind the shared parts, then sets the cover, the name and size, and tap
 * handling, in that order. Taps on the container reach callBackPostMusic only if it was registered
 * before the row was bound.
 */
package com.jalberio.im.component.feed.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.ScreenHelper
import com.jalberio.im.component.utils.extension.setEllipsizedText
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.loadFeedImage
import com.jalberio.im.component.utils.extension.setRoundedCorners

class FeedPostMusicDelegate : FeedPostCommonDelegate() {

    var callBackPostMusic: PostMusicBubbleCallback? = null

    interface PostMusicBubbleCallback {
        fun onPostItemMusicClick(position: Int)
    }

    fun registerMusicClickCallBack(callBackPostMusic: PostMusicBubbleCallback) {
        this.callBackPostMusic = callBackPostMusic
    }

    inner class ViewHolder(itemView: View) : AbsFeedPostViewHolder(itemView) {

        val musicIcon: MessageImageView = itemView.findViewById(ResourceIds.iv_msg_list_right_item_music_icon)
        val musicName: TextView = itemView.findViewById(ResourceIds.tv_msg_list_right_item_music_name)
        val musicSize: TextView = itemView.findViewById(ResourceIds.tv_msg_list_right_item_music_desc)
        val musicContainer: View = itemView.findViewById(ResourceIds.view_feed_post_item_music_container)
    }

    /**
     * When the position is not inside adapterItems, the row is left as it was rather than cleared.
     */
    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message) {

        val adapterItems = adapterItems

        // Bind the item currently at the holder's position, not the one passed in
        if (!adapterItems.isNullOrEmpty() && adapterItems.size > holder.absoluteAdapterPosition) {
            val newItem = adapterItems[holder.absoluteAdapterPosition] as Message
            super.onBindViewHolder(holder, newItem)
            updateMusicIcon(holder, newItem)
            updateMusicInfo(holder, newItem)
            initMusicClickListener(holder)
        }
    }

    private fun initMusicClickListener(holder: AbsFeedPostViewHolder) {
        val viewHolder = holder as ViewHolder
        if (callBackPostMusic != null) {
            viewHolder.musicContainer.setOnClickListener {
                // The position is taken at the moment of the tap, so it follows rows that have
                // moved since binding.
                callBackPostMusic?.onPostItemMusicClick((holder as ViewHolder).absoluteAdapterPosition)
            }
        }
    }

    /**
     * The container's corners use 8.getDp() and the cover's use 24.getDp(). The cover is then
     * loaded through loadFeedImage, the same loader the image delegate uses.
     */
    private fun updateMusicIcon(holder: AbsFeedPostViewHolder, item: Message) {
        (holder as ViewHolder).musicContainer.setRoundedCorners(8.getDp())
        holder.musicIcon.setRoundedCorners(24.getDp())
        item.loadFeedImage(holder.musicIcon)
    }

    private fun updateMusicInfo(holder: AbsFeedPostViewHolder, item: Message) {
        // The name gets the screen width less 175.getDp(), a larger cut than the file row's
        // 108.getDp(). A null file gives a null name and passes a null size to formatBinarySize.
        val file = item.content?.dataComplex?.dataFeedPost?.file
        (holder as ViewHolder).musicName.setEllipsizedText(
            file?.name,
            ScreenHelper.getScreenWidth() - 175.getDp()
        )
        holder.musicSize.text = FileCacheManager.formatBinarySize(file?.fileSize)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AbsFeedPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_feed_post_music, parent, false)
        return ViewHolder(view)
    }
}
