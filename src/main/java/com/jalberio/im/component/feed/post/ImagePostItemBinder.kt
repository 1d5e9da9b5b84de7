/*
 * Binds an image feed post into a list row by extending the common post binding with an image
 * load, a GIF marker and an image click callback. onCreateViewHolder inflates the image layout
 * into an ImageViewHolder. Full binds go through bindItem, which re-reads the message from
 * adapterItems at the holder's absolute position and then runs the shared binding and the three
 * image steps. The image click callback is stored by setOnItemClickListener and attached only
 * during a bind, so it has to be set before rows are bound for them to respond.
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
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.loadFeedImage
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf

class ImagePostItemBinder() : PostItemBinder() {

    interface OnImageClickListener {
        fun onImageClick(position: Int)
    }

    /**
     * Stays null until setOnItemClickListener is called; while it is null, bindImageClick leaves
     * the image's existing click handler in place.
     */
    private var imageClickListener: OnImageClickListener? = null

    override fun onBindViewHolder(
        holder: PostViewHolder,
        item: Message
    ) {
        bindItem(holder, item)
    }

    // binds the adapter's item at the holder's position, not the passed one
    override fun bindItem(holder: PostViewHolder, item: Message) {
        val list = adapterItems
        // If adapterItems is null, empty or too short for the holder's position (for example size
        // 3 and position 3), the row keeps whatever it showed before.
        if (list.isNullOrEmpty() || adapterItems.size <= holder.absoluteAdapterPosition) {
            return
        }
        // The cast needs the adapter item at this position to be a Message; any other type throws.
        val message = adapterItems[holder.absoluteAdapterPosition] as Message
        super.bindItem(holder, message)
        bindImage(holder, message)
        bindImageVisibility(holder, message)
        bindImageClick(holder)
    }

    fun bindImageClick(holder: PostViewHolder) {
        // Works only with holders built by this binder's onCreateViewHolder; any other
        // PostViewHolder subtype fails this cast.
        val imageHolder = holder as ImageViewHolder
        if (imageClickListener == null) {
            return
        }
        imageHolder.image.setOnClickListener {
            // The position is read when the click happens, so it follows any later moves of the
            // row.
            imageClickListener?.onImageClick(imageHolder.absoluteAdapterPosition)
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): PostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_feed_post_image, parent, false)
        return ImageViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnImageClickListener) {
        imageClickListener = listener
    }

    /**
     * The GIF marker shows only when the raw image reports isGif as true; missing content, post or
     * image hides it.
     */
    fun bindImageVisibility(holder: PostViewHolder, item: Message) {
        (holder as ImageViewHolder).gifFlag.setVisibleIf(
            item.content?.dataComplexRaw?.dataFeedPost?.image?.raw?.isGif == true
        )
    }

    fun bindImage(holder: PostViewHolder, item: Message) {
        val imageHolder = holder as ImageViewHolder
        // The corner radius is 8 dp, converted to pixels for the current screen density.
        holder.image.setRoundCornerOutline(8.dpToPx())
        item.loadFeedImage(imageHolder.image)
    }

    /**
     * Looks up the image view and the GIF marker once, when the holder is created, and inherits
     * the common post fields that the base binder fills in.
     */
    inner class ImageViewHolder(itemView: View) : PostViewHolder(itemView) {
        val image: MessageImageView =
            itemView.findViewById(ResourceIds.iv_feed_post_item_content_image)
        val gifFlag: View =
            itemView.findViewById(ResourceIds.tv_activity_new_post_media_gif_flag)
    }
}
