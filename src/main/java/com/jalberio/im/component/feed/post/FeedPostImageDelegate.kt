/*
 * Shows a feed post whose attachment is an image, with rounded corners and a marker shown only for
 * GIFs. onCreateViewHolder inflates the image layout into the inner ViewHolder. onBindViewHolder
 * re-reads the message at the holder's current position, lets FeedPostCommonDelegate bind the
 * shared parts, then loads the image, sets the marker and wires taps. A tap listener is attached
 * only if registerImageClickCallBack ran before the row was bound.
 */
package com.jalberio.im.component.feed.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.loadFeedImage
import com.jalberio.im.component.utils.extension.setRoundedCorners
import com.jalberio.im.component.utils.extension.setVisible

class FeedPostImageDelegate : FeedPostCommonDelegate() {

    var callBackImageVideo: PostImageBubbleCallback? = null

    interface PostImageBubbleCallback {
        fun onPostItemImageClick(position: Int)
    }

    fun registerImageClickCallBack(callBackImageVideo: PostImageBubbleCallback) {
        this.callBackImageVideo = callBackImageVideo
    }

    inner class ViewHolder(itemView: View) : AbsFeedPostViewHolder(itemView) {
        val image: MessageImageView = itemView.findViewById(ResourceIds.iv_feed_post_item_content_image)
        val gifTag: View = itemView.findViewById(ResourceIds.tv_activity_new_post_media_gif_flag)
    }

    /**
     * Nothing is bound when the position lies past the end of adapterItems, so a recycled row
     * keeps its earlier content.
     */
    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message) {

        val adapterItems = adapterItems

        // Bind the item currently at the holder's position, not the one passed in
        if (!adapterItems.isNullOrEmpty() && adapterItems.size > holder.absoluteAdapterPosition) {
            val newItem = adapterItems[holder.absoluteAdapterPosition] as Message
            super.onBindViewHolder(holder, newItem)
            updateImage(holder, newItem)
            updateGifTag(holder, newItem)
            initImageClickListener(holder)
        }
    }

    private fun initImageClickListener(holder: AbsFeedPostViewHolder) {
        val viewHolder = holder as ViewHolder
        if (callBackImageVideo != null) {
            viewHolder.image.setOnClickListener {
                // This reports the holder's position at the moment of the tap. It goes through the
                // field, so a callback registered later is the one used.
                callBackImageVideo?.onPostItemImageClick((holder as ViewHolder).absoluteAdapterPosition)
            }
        }
    }

    /**
     * The marker shows only when isGif is exactly true; a null anywhere along the chain hides it.
     */
    private fun updateGifTag(holder: AbsFeedPostViewHolder, item: Message) {
        (holder as ViewHolder).gifTag.setVisible(item.content?.dataComplex?.dataFeedPost?.image?.raw?.isGif == true)
    }

    private fun updateImage(holder: AbsFeedPostViewHolder, item: Message) {
        // Both steps run on every bind, so a recycled view is rounded again and gets this
        // message's image.
        val image = (holder as ViewHolder).image
        image.setRoundedCorners(8.getDp())
        item.loadFeedImage(image)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AbsFeedPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_feed_post_image, parent, false)
        return ViewHolder(view)
    }
}
