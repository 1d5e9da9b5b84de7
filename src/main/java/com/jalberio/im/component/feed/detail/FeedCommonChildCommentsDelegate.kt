/*
 * Binds a child comment row in a feed detail list, showing its avatar, one or two sender names,
 * time and like state, and passes taps on those parts to a registered
 * PostChildCommentClickCallBack with the row's adapter position. A full bind looks the message up
 * in adapterItems by the holder's position, fills the views and then installs click listeners. A
 * bind carrying payload 0 redraws only the like icon and count. The class is abstract and leaves
 * view holder creation to subclasses. The callback is shared state, set through
 * registerClickCallBack or the open property, and taps made while it is null do nothing.
 */
package com.jalberio.im.component.feed.detail

import com.drakeet.multitype.ItemViewDelegate
import app.res2.DrawableIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.getDrawable
import com.jalberio.im.component.utils.extension.formatByteCount
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.setFeedProfileAndDetailAvatar
import com.jalberio.im.component.utils.extension.setInVisible

abstract class FeedCommonChildCommentsDelegate : ItemViewDelegate<Message, AbsFeedDetailViewHolder>() {
    /**
     * Read when a tap happens, not at bind time, so a callback registered after rows are bound
     * still receives their taps.
     */
    open var callBack: PostChildCommentClickCallBack? = null

    fun registerClickCallBack(callBack: PostChildCommentClickCallBack) {
        this.callBack = callBack
    }

    override fun onBindViewHolder(
        holder: AbsFeedDetailViewHolder,
        item: Message,
        payloads: List<Any>
    ) {
        // An empty payload list means a full rebind. Otherwise only the first payload is
        // inspected, and any value other than 0 leaves the row unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // Payload 0 refreshes only the like state
            if (payloads[0] == 0) {
                updateActionsLikeStatus(holder, item)
            }
        }
    }

    override fun onBindViewHolder(holder: AbsFeedDetailViewHolder, item: Message) {
        if (adapterItems.isEmpty()) return
        // The holder's position indexes adapterItems. When it is at or past the list size, the
        // whole bind is skipped and the views keep what they last showed.
        if (adapterItems.size > holder.absoluteAdapterPosition) {
            val message = adapterItems[holder.absoluteAdapterPosition] as Message
            updateAvatar(holder, message)
            updateName(holder, message)
            updateDate(holder, message)
            // Like state comes from the item argument, while the other fields come from the
            // message looked up by position.
            updateActionsLikeStatus(holder, item)
            initClickListener(holder)
        }
    }

    private fun updateActionsLikeStatus(holder: AbsFeedDetailViewHolder, message: Message) {
        if (holder.likeContainer != null) {
            val content = message.content
            val feedLikeData = content?.dataFeedLike
            // Without like data, the count view gets setInVisible(true) and empty text, and the
            // unliked icon is shown.
            if (feedLikeData == null) {
                holder.likeCount.setInVisible(true)
                holder.likeCount.text = ""
                holder.like.background = getDrawable(DrawableIds.ic_feed_detail_like)
            } else {
                // A missing count counts as 0. A count of 0 passes true to setInVisible and sets
                // empty text, while a count of 12 passes false and shows 12 run through
                // formatByteCount.
                val count = feedLikeData.likeCount ?: 0L
                val countFormat = count.formatByteCount()
                holder.likeCount.setInVisible(count == 0L)
                holder.likeCount.text = if (count > 0) countFormat else ""
                // Only an explicit true picks the liked icon, so false and null both show the
                // unliked one.
                holder.like.background = if (feedLikeData.likedByMe == true) {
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
        // When isSameMessage matches the commentNodeInfo root with the quoted message, only the
        // sender is shown. Otherwise the quoted sender's name is passed as a second name, or an
        // empty string when there is none.
        if (item.commentNodeInfo?.root.isSameMessage(item.content?.quote?.quotedMessage)) {
            holder.nameContainer.setNames(item.senderName)
        } else {
            holder.nameContainer.setNames(
                item.senderName,
                item.content?.quote?.quotedMessage?.senderName ?: ""
            )
        }
    }

    fun updateDate(holder: AbsFeedDetailViewHolder, item: Message) {
        holder.date.text = DateFormatter.chatListItemTime(item.timeStamp)
    }

    /**
     * Each full bind replaces the holder's listeners. Each listener reads absoluteAdapterPosition
     * when tapped, so the reported position follows the row if items shift after binding.
     */
    private fun initClickListener(holder: AbsFeedDetailViewHolder) {
        holder.itemView.setOnClickListener {
            callBack?.onChildItemClick(holder.absoluteAdapterPosition)
        }
        holder.avatar.setOnClickListener {
            callBack?.onChildAvatarClick(holder.absoluteAdapterPosition)
        }
        holder.nameContainer?.nameFirst?.setOnClickListener {
            callBack?.onChildFirstNameClick(holder.absoluteAdapterPosition)
        }
        holder.nameContainer?.nameSecond?.setOnClickListener {
            callBack?.onChildSecondNameClick(holder.absoluteAdapterPosition)
        }
        holder.comment.setOnClickListener {
            callBack?.onChildCommentClick(holder.absoluteAdapterPosition)
        }
        holder.likeContainer.setOnClickListener {
            callBack?.onChildLikeClick(holder.absoluteAdapterPosition)
        }
    }

    interface PostChildCommentClickCallBack {
        fun onChildItemClick(position: Int)
        fun onChildCommentClick(position: Int)
        fun onChildAvatarClick(position: Int)
        fun onChildFirstNameClick(position: Int)
        fun onChildSecondNameClick(position: Int)
        fun onChildLikeClick(position: Int)
    }

}
