/*
 * Binds a parent comment row in a feed detail list, showing its avatar, a single sender name, time
 * and like state, and reports taps on those parts to a registered PostParentCommentClickCallBack
 * with the row's current adapter position. A full bind takes the message from adapterItems at the
 * holder's position, fills every view and then attaches listeners. A bind carrying payload 0
 * redraws only the like icon and count. View holder creation is left to subclasses, and the
 * callback may be set at any time before a tap.
 */
package com.jalberio.im.component.feed.detail

import com.drakeet.multitype.ItemViewDelegate
import app.res2.DrawableIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.getDrawable
import com.jalberio.im.component.utils.extension.formatByteCount
import com.jalberio.im.component.utils.extension.setFeedProfileAndDetailAvatar
import com.jalberio.im.component.utils.extension.setInVisible

abstract class FeedCommonParentCommentsDelegate : ItemViewDelegate<Message, AbsFeedDetailViewHolder>() {
    open var callBack: PostParentCommentClickCallBack? = null

    fun registerClickCallBack(callBack: PostParentCommentClickCallBack) {
        this.callBack = callBack
    }

    override fun onBindViewHolder(
        holder: AbsFeedDetailViewHolder,
        item: Message,
        payloads: List<Any>
    ) {
        // Every payload in the list is checked, so a 0 anywhere in it refreshes the like state,
        // and other values are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // Payload 0 refreshes only the like state
            payloads.forEach {
                when (it) {
                    0 -> {
                        updateActionsLikeStatus(holder, item)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: AbsFeedDetailViewHolder, item: Message) {
        if (adapterItems.isEmpty()) return
        // Binding is skipped when the holder's position is not inside adapterItems, so the views
        // keep their previous content.
        if (adapterItems.size > holder.absoluteAdapterPosition) {
            val message = adapterItems[holder.absoluteAdapterPosition] as Message
            updateAvatar(holder, message)
            updateName(holder, message)
            updateDate(holder, message)
            // Unlike a payload bind, which uses the item argument, the full bind reads like state
            // from the message found by position.
            updateActionsLikeStatus(holder, message)
            initClickListener(holder)
        }
    }

    private fun updateActionsLikeStatus(holder: AbsFeedDetailViewHolder, message: Message) {
        if (holder.likeContainer != null) {
            val feedLikeData = message.content?.dataFeedLike
            // With no like data, the count view gets empty text and setInVisible(true), and the
            // plain like icon is used.
            if (feedLikeData == null) {
                holder.likeCount.setInVisible(true)
                holder.likeCount.text = ""
                holder.like.background = getDrawable(DrawableIds.ic_feed_detail_like)
            } else {
                // A null count becomes 0. For example, 0 sets empty text with setInVisible(true),
                // while 3 shows the formatted 3 with setInVisible(false).
                val count = feedLikeData.likeCount ?: 0L
                val countFormat = count.formatByteCount()
                holder.likeCount.setInVisible(count == 0L)
                holder.likeCount.text = if (count > 0) countFormat else ""
                // A null likedByMe is treated like false.
                holder.like.background = if( feedLikeData.likedByMe == true) {
                    getDrawable(DrawableIds.ic_feed_detail_liked)
                } else {
                    getDrawable(DrawableIds.ic_feed_detail_like)
                }
            }
        }
    }

    fun updateAvatar(holder: AbsFeedDetailViewHolder, item: Message) {
        holder.avatar.setFeedProfileAndDetailAvatar(item)
    }

    fun updateName(holder: AbsFeedDetailViewHolder, item: Message) {
        // Parent rows set one name view, without the sender-and-quoted-name pair used by child
        // rows.
        holder.name.text = item.senderName
    }

    fun updateDate(holder: AbsFeedDetailViewHolder, item: Message) {
        holder.date.text = DateFormatter.chatListItemTime(item.timeStamp)
    }

    /**
     * Listeners are replaced on every full bind, and each reads the adapter position only when
     * tapped.
     */
    private fun initClickListener(holder: AbsFeedDetailViewHolder) {
        holder.itemView.setOnClickListener {
            callBack?.onParentItemClick(holder.absoluteAdapterPosition)
        }
        holder.avatar.setOnClickListener {
            callBack?.onParentAvatarClick(holder.absoluteAdapterPosition)
        }
        holder.name.setOnClickListener {
            callBack?.onParentNameClick(holder.absoluteAdapterPosition)
        }
        holder.comment.setOnClickListener {
            callBack?.onParentCommentClick(holder.absoluteAdapterPosition)
        }
        holder.likeContainer.setOnClickListener {
            callBack?.onParentLikeClick(holder.absoluteAdapterPosition)
        }
    }

    interface PostParentCommentClickCallBack {
        fun onParentItemClick(position: Int)
        fun onParentCommentClick(position: Int)
        fun onParentAvatarClick(position: Int)
        fun onParentNameClick(position: Int)
        fun onParentLikeClick(position: Int)
    }

}
