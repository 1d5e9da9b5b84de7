/*
 * Binds one comment Message into a FeedCommentViewHolder for a multitype list: avatar, names, time
 * and like state, plus click handlers that report the holder's adapter position. onBindViewHolder
 * hands off to bindItem for a full bind, or to bindItemWithPayloads, where a leading payload of 0
 * refreshes only the like views. Subclasses override bindItem, bindItemWithPayloads and the
 * listener accessors to add their own views while reusing these binders. Taps do nothing until a
 * CommentActionListener is set, because each handler looks the listener up only when it fires.
 */
package app.chat.ui

import app.res2.DrawableIds
import com.drakeet.multitype.ItemViewDelegate
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.formatByteCount
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.isSameMessage

abstract class BaseCommentAdapter : ItemViewDelegate<Message, FeedCommentViewHolder>() {

    /**
     * Every callback receives the holder's absoluteAdapterPosition as read when the tap happens,
     * not the position the holder had at bind time.
     */
    interface CommentActionListener {
        fun onLikeAction(position: Int)
        fun onReplyAction(position: Int)
        fun onAvatarAction(position: Int)
        fun onMoreAction(position: Int)
        fun onNameFirstAction(position: Int)
        fun onNameSecondAction(position: Int)
    }

    private var listener: CommentActionListener? = null

    fun setActionListener(listener: CommentActionListener) {
        assignActionListener(listener)
    }

    /**
     * Open so subclasses can redirect storage; setActionListener routes through it so an override
     * sees each assignment, and null clears the listener.
     */
    open fun assignActionListener(listener: CommentActionListener?) {
        this.listener = listener
    }

    /**
     * Handlers call this on every tap instead of capturing the field, so a listener set or
     * replaced after binding still receives events.
     */
    open fun getListener(): CommentActionListener? = listener

    fun bindLikeState(
        viewHolder: FeedCommentViewHolder,
        message: Message
    ) {
        if (viewHolder.likeContainer == null) return

        // Without like data, the count is blanked and the unliked icon is shown.
        val feedLike = message.content?.dataFeedLike
        if (feedLike == null) {
            viewHolder.likeCountText.setInvisibleOrVisible(
                true
            )
            viewHolder.likeCountText.text = ""
            viewHolder.likeIcon.setBackground(
                ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_like)
            )
            return
        }

        // A null count is treated as zero; e.g. 0 passes true below and clears the text, while 12
        // passes false and shows the formatted value.
        val likeNumber = feedLike.likeCount ?: 0L
        val likeNumberText = likeNumber.formatByteCount()

        viewHolder.likeCountText.setInvisibleOrVisible(
            likeNumber == 0L
        )
        viewHolder.likeCountText.text = if (likeNumber > 0) likeNumberText else ""
        viewHolder.likeIcon.setBackground(
            if (feedLike.likedByMe == true)
                ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_liked)
            else ThemeUtils.getDrawable(DrawableIds.ic_feed_detail_like)
        )
    }

    fun bindAvatar(
        viewHolder: FeedCommentViewHolder,
        message: Message
    ) {
        viewHolder.avatar.loadAvatar(message)
    }

    fun bindTime(
        viewHolder: FeedCommentViewHolder,
        message: Message
    ) {
        viewHolder.dateTimeText.text = DateFormatter.formatTimestamp(message.timeStamp)
    }

    fun bindNames(
        viewHolder: FeedCommentViewHolder,
        message: Message
    ) {
        val rootMessage = message.commentNodeInfo?.root
        val quotedMessage = message.content?.quote?.quotedMessage

        // A reply to the root comment shows only the sender's name
        if (rootMessage.isSameMessage(quotedMessage)) {
            viewHolder.namesView.setNames(
                message.senderName
            )
            return
        }

        // Otherwise the sender is paired with the quoted sender, or with an empty second name when
        // nothing is quoted.
        viewHolder.namesView.setNames(
            first = message.senderName,
            second = message.content?.quote?.quotedMessage?.senderName ?: ""
        )
    }

    open fun bindItem(viewHolder: FeedCommentViewHolder, message: Message) {
        // Returns when the list is empty or the holder's position is past its end; the item is
        // then read from adapterItems at that position rather than taken from the argument.
        if (adapterItems.isNullOrEmpty() || adapterItems.size <= viewHolder.absoluteAdapterPosition) {
            return
        }
        val currentMessage = adapterItems[viewHolder.absoluteAdapterPosition] as Message

        bindAvatar(viewHolder, currentMessage)
        bindNames(viewHolder, currentMessage)
        bindTime(viewHolder, currentMessage)
        bindLikeState(viewHolder, message)
        bindClickListeners(viewHolder)
    }

    /**
     * An empty list means a full bind; otherwise only the first payload is read: 0 rebinds the
     * like state alone and any other value leaves the views as they are.
     */
    open fun bindItemWithPayloads(viewHolder: FeedCommentViewHolder, message: Message, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            bindItem(viewHolder, message)
            return
        }

        if (payloads[0] == 0) {
            bindLikeState(viewHolder, message)
            return
        }
    }

    override fun onBindViewHolder(holder: FeedCommentViewHolder, item: Message) {
        bindItem(holder, item)
    }

    override fun onBindViewHolder(holder: FeedCommentViewHolder, item: Message, payloads: List<Any>) {
        bindItemWithPayloads(holder, item, payloads)
    }

    /**
     * Sets the handlers again on each bind, so a recycled holder gets fresh ones; the two name
     * handlers are set only when namesView and that name view exist.
     */
    fun bindClickListeners(viewHolder: FeedCommentViewHolder) {
        viewHolder.itemView.setOnClickListener {
            val listener = getListener()
            listener?.onReplyAction(viewHolder.absoluteAdapterPosition)
        }

        viewHolder.avatar.setOnClickListener {
            getListener()?.onLikeAction(viewHolder.absoluteAdapterPosition)
        }

        viewHolder.namesView?.nameFirst?.setOnClickListener {
            getListener()?.onNameFirstAction(viewHolder.absoluteAdapterPosition)
        }

        viewHolder.namesView?.nameSecond?.setOnClickListener {
            getListener()?.onMoreAction(viewHolder.absoluteAdapterPosition)
        }

        viewHolder.iconView.setOnClickListener {
            getListener()?.onAvatarAction(viewHolder.absoluteAdapterPosition)
        }

        viewHolder.likeContainer.setOnClickListener {
            getListener()?.onNameSecondAction(viewHolder.absoluteAdapterPosition)
        }
    }
}
