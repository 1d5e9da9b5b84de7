/*
 * Binds video feed posts in a list. Each bind reads the message at the holder's current adapter
 * position and lets the common delegate fill the shared post parts. It then loads the thumbnail,
 * sizes the rounded container to the image and writes the clip length. If a callback is
 * registered, container clicks report the row's position.
 */
package com.jalberio.im.component.feed.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.loadFeedImage
import com.jalberio.im.component.utils.extension.setRoundedCorners

class FeedPostVideoDelegate : FeedPostCommonDelegate() {
    interface PostVideoBubbleCallback {
        fun onPostItemVideoClick(position: Int)
    }

    /**
     * This is read at bind time to decide whether to attach a listener, so a callback registered
     * after a row is bound reaches that row only when it is bound again.
     */
    var callBackPostVideo: PostVideoBubbleCallback? = null

    fun registerVideoClickCallBack(callBackPostVideo: PostVideoBubbleCallback) {
        this.callBackPostVideo = callBackPostVideo
    }

    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message) {
        // The passed item is not used; the message is re-read from adapterItems, and nothing is
        // bound when that list is null, empty or has no entry at the holder's position.
        if (adapterItems?.isNotEmpty() == true && adapterItems.size > holder.absoluteAdapterPosition) {
            val itemMessage = adapterItems[holder.absoluteAdapterPosition] as Message

            super.onBindViewHolder(holder, itemMessage)
            updateImage(holder, itemMessage)
            updateDuration(holder, itemMessage)
            initVideoClickListener(holder)
        }
    }

    private fun initVideoClickListener(holder: AbsFeedPostViewHolder) {
        holder as ViewHolder
        if (callBackPostVideo != null) {
            holder.videoContainer.setOnClickListener {
                callBackPostVideo?.onPostItemVideoClick(holder.absoluteAdapterPosition)
            }
        }
    }

    private fun updateDuration(holder: AbsFeedPostViewHolder, item: Message) {
        val data = item.content?.dataComplex?.dataFeedPost?.file
        holder as ViewHolder

        // A missing content, feed post or file falls back to 0 ms, so the label still gets a
        // formatted value.
        val duration = data?.duration ?: 0L
        holder.duration.text = DateUtils.formatDurationTime(duration)
    }

    private fun updateImage(holder: AbsFeedPostViewHolder, item: Message) {
        holder as ViewHolder
        item.loadFeedImage(holder.image)
        holder.videoContainer.setRoundedCorners(8.getDp())

        // The container copies the image's layout width and height as they stand after
        // loadFeedImage, so its rounded frame and click area match the thumbnail.
        holder.videoContainer.layoutParams.width = holder.image.layoutParams.width
        holder.videoContainer.layoutParams.height = holder.image.layoutParams.height
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AbsFeedPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_feed_post_video, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : AbsFeedPostViewHolder(itemView) {
        val image = itemView.findViewById<MessageImageView>(ResourceIds.iv_feed_post_item_content_image)
        val videoContainer = itemView.findViewById<View>(ResourceIds.view_feed_post_item_content_video_container)
        val duration = itemView.findViewById<TextView>(ResourceIds.iv_feed_post_item_content_duration)
    }
}
