/*
 * Binds a feed comment Message into a FeedCommentViewHolder for a multitype RecyclerView list. It
 * sets the avatar, sender name, formatted time, like count and icon, and the click handlers. A
 * full bind reads the Message again from adapterItems by the holder's position, while a payload
 * bind with 0 only redraws the like state. Clicks are forwarded by position to whatever
 * MessageListener is set at click time, so attachListener may be called before or after binding.
 */
package app.chat.ui

import androidx.recyclerview.widget.RecyclerView
import app.res2.DrawableIds
import com.drakeet.multitype.ItemViewDelegate
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.formatByteCount
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible

abstract class MessageBinder : ItemViewDelegate<Message, FeedCommentViewHolder>() {
    open var listener: MessageListener? = null

    /**
     * Each callback receives the holder's absolute adapter position read at the moment of the
     * click, not a Message, so the receiver has to look the item up itself.
     */
    interface MessageListener {
        fun onItemClick(position: Int)
        fun onNameClick(position: Int)
        fun onAvatarClick(position: Int)
        fun onMoreClick(position: Int)
        fun onLikeClick(position: Int)
    }

    /**
     * Works the same as assigning listener directly. The click lambdas read the property on every
     * click, so a replaced listener takes effect without a rebind.
     */
    fun attachListener(listener: MessageListener) {
        this.listener = listener
    }

    fun bindAvatar(holder: FeedCommentViewHolder, item: Message) {
        holder.avatar.loadAvatar(item)
    }

    fun bindTime(holder: FeedCommentViewHolder, item: Message) {
        holder.dateTimeText.text = DateFormatter.format(item.timeStamp)
    }

    fun bindName(holder: FeedCommentViewHolder, item: Message) {
        holder.name.text = item.senderName
    }

    override fun onBindViewHolder(holder: FeedCommentViewHolder, item: Message) {
        bindItem(holder, item)
    }

    /**
     * Payload binds go through bindItemWithPayloads, so subclasses can change payload handling by
     * overriding that method instead of this one.
     */
    override fun onBindViewHolder(holder: FeedCommentViewHolder, item: Message, paramList: List<Any>) {
        bindItemWithPayloads(holder, item, paramList)
    }

    open fun bindItem(holder: FeedCommentViewHolder, item: Message) {
        // The item argument is ignored. The Message is read again from adapterItems at the holder's current
        // absolute position, and nothing is bound when adapterItems is empty or not longer than that
        // position.
        if (adapterItems.isNullOrEmpty().not() && adapterItems.size > holder.absoluteAdapterPosition) {
            val item = adapterItems[holder.absoluteAdapterPosition] as Message
            bindAvatar(holder, item)
            bindName(holder, item)
            bindTime(holder, item)
            bindLikeState(holder, item)
            bindClicks(holder)
        }
    }

    /**
     * Does nothing when the holder has no likeContainer. With no like data, the count text is
     * cleared and the plain like icon is shown. Otherwise a null likeCount counts as 0. For 0, the
     * text is "" and setInvisibleOrVisible gets true, the same as the no-data case. For 12, the
     * text is 12.formatByteCount() and the flag is false. A null likedByMe shows the plain icon.
     */
    private fun bindLikeState(holder: FeedCommentViewHolder, item: Message) {
        if (holder.likeContainer != null) {
            val dataFeedLike = item.content?.dataFeedLike
            if (dataFeedLike == null) {
                holder.likeCountText.setInvisibleOrVisible(true)
                holder.likeCountText.text = ""
                holder.likeIcon.background =
                    ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_like)
            } else {
                val likeCount = dataFeedLike.likeCount ?: 0L
                val likeCountStr = likeCount.formatByteCount()
                holder.likeCountText.setInvisibleOrVisible(likeCount == 0L)
                holder.likeCountText.text = if (likeCount > 0L) likeCountStr else ""
                holder.likeIcon.background = if (dataFeedLike.likedByMe == true) {
                    ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_liked)
                } else {
                    ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_like)
                }
            }
        }
    }

    private fun bindClicks(holder: FeedCommentViewHolder) {
        // Each lambda reads the position when clicked, so a holder that has moved reports its
        // current position rather than the one it had at bind time.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(holder.absoluteAdapterPosition)
        }
        holder.avatar.setOnClickListener {
            listener?.onAvatarClick(holder.absoluteAdapterPosition)
        }
        holder.name.setOnClickListener {
            listener?.onNameClick(holder.absoluteAdapterPosition)
        }
        holder.iconView.setOnClickListener {
            listener?.onMoreClick(holder.absoluteAdapterPosition)
        }
        holder.likeContainer.setOnClickListener {
            listener?.onLikeClick(holder.absoluteAdapterPosition)
        }
    }

    open fun bindItemWithPayloads(
        holder: FeedCommentViewHolder,
        item: Message,
        paramList: List<Any>
    ) {
        if (paramList.isEmpty()) {
            bindItem(holder, item)
        } else {
            // payload 0 refreshes only the like state
            paramList.forEach {
                when (it) {
                    is Int -> if (it == 0) {
                        bindLikeState(holder, item)
                    }
                }
            }
        }
    }
}
