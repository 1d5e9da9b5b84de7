/*
 * Provides the shared binding for feed post rows in a MultiType list, while each subclass supplies
 * its own view holder. bindItem fills in the avatar, time, name, text, disappear label, location,
 * action buttons, like count and settings icon, and then wires the click callbacks. The payload
 * bind goes through bindPartial, which rebinds the whole row when there are no payloads and
 * otherwise refreshes only the like count or the disappear label. The flags are read during each
 * bind, so a change reaches only rows bound afterwards. Every click sends the holder's current
 * absolute adapter position to the optional PostActionListener.
 */
package com.jalberio.im.component.feed.post

import android.view.View
import app.res2.ColorIds
import app.res2.StringResourceIds
import logging.Logger
import com.drakeet.multitype.ItemViewDelegate
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.currentTimeMillis
import com.jalberio.im.component.utils.extension.formatDisappearTime
import com.jalberio.im.component.utils.extension.formatFeedTimestamp
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.setFeedPostText
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.core.BaseActivity

abstract class PostItemBinder : ItemViewDelegate<Message, PostViewHolder>() {

    companion object {
        const val MAX_LINES = 8
    }

    /**
     * Each callback gets the absolute adapter position read at click time. In the code shown,
     * onImageClick is fired by the settings view and receives that view.
     */
    interface PostActionListener {
        fun onPostLikeClick(position: Int)
        fun onShareClick(position: Int)
        fun onCommentClick(position: Int)
        fun onForwardClick(position: Int)
        fun onImageClick(position: Int, view: View?)

        fun onTextClick(position: Int)

        fun onPostAvatarClick(position: Int)

        fun onPostNameClick(position: Int)

        fun onPostItemClick(position: Int)
    }

    // The property setters take other JVM names; setListener, setShowMoreIcon, ... below keep theirs.
    @set:JvmName("assignListener")
    var listener: PostActionListener? = null
    /**
     * Read by bindMoreIcon to show or hide the settings view.
     */
    @set:JvmName("assignShowMoreIcon")
    var showMoreIcon: Boolean = false
    /**
     * When false, bindDisappearTime hides the date label.
     */
    @set:JvmName("assignDisappearEnabled")
    var disappearEnabled: Boolean = false
    /**
     * Passed to setCollapsed on the content view on every content bind.
     */
    @set:JvmName("assignNeedSeeMore")
    var needSeeMore: Boolean = true

    @set:JvmName("assignShowTimeLimit")
    var showTimeLimit: Boolean = true

    override fun onBindViewHolder(
        holder: PostViewHolder,
        item: Message,
        payloads: List<Any>
    ) {
        // Sends payload binds to bindPartial so that a partial update does not redo the whole row.
        bindPartial(holder, item, payloads)
    }

    fun setListener(listener: PostActionListener) {
        this.listener = listener
    }

    /**
     * The data binders run first; bindClickListeners runs last and wires clicks only when the
     * holder has an actions bar.
     */
    open fun bindItem(holder: PostViewHolder, item: Message) {
        bindAvatar(holder, item)
        bindTime(holder, item)
        bindSenderName(holder, item)
        bindContent(holder, item)
        bindDisappearTime(holder, item)
        bindLocation(holder, item)
        bindShareButtons(holder, item)
        bindLikeCount(holder, item)
        bindMoreIcon(holder, item)

        bindClickListeners(holder)
    }

    fun bindMoreIcon(holder: PostViewHolder, item: Message) {
        // Layouts without a settings view skip this step.
        holder.settings?.setVisibleIf(showMoreIcon)
    }

    open fun bindPartial(holder: PostViewHolder, item: Message, payloads: List<Any>) {
        // An empty payload list asks for a full rebind.
        if (payloads.isEmpty()) {
            bindItem(holder, item)
            return
        }
        // Non-Int payloads are ignored. When one update carries several Int payloads, each
        // matching refresh runs.
        for (payload in payloads) {
            when (payload) {
                is Int -> {
                    // payload 0 refreshes the like count, payload 3 the disappear time
                    if (payload == FeedPostCommonDelegate.PAYLOAD_UPDATE_LIKE_STATUS) {
                        bindLikeCount(holder, item)
                    }
                    if (payload == FeedPostCommonDelegate.PAYLOAD_UPDATE_VALID_DATE) {
                        bindDisappearTime(holder, item)
                    }
                }
            }
        }
    }

    fun bindTime(holder: PostViewHolder, item: Message) {
        holder.timestamp?.let { tv ->
            val userId = (tv.getActivityOfView() as? FeedProfileActivity)?.userId ?: 0L
            tv.text = item.timeStamp.formatFeedTimestamp()
        }
    }

    fun bindSenderName(holder: PostViewHolder, item: Message) {
        holder.name?.text = item.senderName
    }

    fun bindShareButtons(holder: PostViewHolder, item: Message) {
        // Forward and share are hidden on every bind, whatever the item, yet bindClickListeners
        // still attaches handlers to both.
        holder.actionsBar?.let { actionsBar ->
            actionsBar.forward.setVisibleIf(false)

            actionsBar.share.setVisibleIf(false)
        }
    }

    fun bindAvatar(holder: PostViewHolder, item: Message) {
        holder.avatar?.let {
            // The avatar is loaded from the message's chat.
            it.loadAvatar(item.chat, 0)
        }
    }

    open fun bindContent(holder: PostViewHolder, item: Message) {
        holder.content?.let { tv ->
            val text = item.content?.dataComplexRaw?.dataFeedPost?.text
            // Null or empty text hides the content view, and the text is then cleared so a
            // recycled row shows nothing old.
            val isEmptyContent = text.isNullOrEmpty()
            holder.content?.setVisibleIf(!isEmptyContent)

            // Applied on every bind so that recycled rows pick up the current needSeeMore value.
            tv.setCollapsed(needSeeMore)

            if (isEmptyContent) {
                tv.text = ""
            } else {
                val activity = holder.itemView.getActivityOfView()
                // setFeedPostText gets null when the hosting activity is not a BaseActivity.
                setFeedPostText(activity as? BaseActivity, tv, item)

                Logger.d("feed post text position:[${holder.absoluteAdapterPosition}], content:[${text}]")
            }
        }
    }

    fun bindDisappearTime(holder: PostViewHolder, item: Message) {
        holder.date?.let { time ->
            if (!disappearEnabled) {
                // When disabled, only visibility changes, and the earlier text and colour stay on
                // the view.
                time.setVisibleIf(false)
            } else {
                time.setVisibleIf(true)
                // Fills the resource format with the formatted time, or an empty string when
                // formatDisappearTime returns null.
                time.text = String.format(
                    getStringOrEmpty(StringResourceIds.POST_DISAPPEARS_IN),
                    item.formatDisappearTime() ?: "",
                )
                // The remaining time is timeStamp + communityTTL - now, in ms. For example,
                // timeStamp 1,000,000 with a TTL of 3,600,000, viewed at 3,000,000, leaves
                // 1,600,000 ms (about 27 minutes), which is 30 minutes or less and so shows
                // orange. One minute or less also shows orange, and anything longer shows gray.
                // The !! throws when timeStamp is null.
                if (item.timeStamp!! + item.communityTTL - currentTimeMillis() <= 1000 * 60
                ) {
                    time.setTextColor(getColorRes(ColorIds.orange_ffab1c))
                } else if (item.timeStamp!! + item.communityTTL - currentTimeMillis() <= 1000 * 60 * 30
                ) {
                    time.setTextColor(getColorRes(ColorIds.orange_ffab1c))
                } else {
                    time.setTextColor(getColorRes(ColorIds.gray_b8bbc6))
                }
            }
        }
    }

    fun bindLikeCount(holder: PostViewHolder, item: Message) {
        // dataFeedLike is passed through as null when the message has no content.
        holder.actionsBar?.setLikeCount(item.content?.dataFeedLike)
    }

    fun bindLocation(holder: PostViewHolder, item: Message) {
        val location =
            item.content?.dataComplexRaw?.dataFeedPost?.location?.name
        // A null or empty name hides the view. The text is still assigned, so a null name clears
        // it.
        holder.location?.let {
            it.setVisibleIf(!location.isNullOrEmpty())
            it.text = location
        }
    }

    fun setDisappearEnabled(enabled: Boolean) {
        this.disappearEnabled = enabled
    }

    fun setNeedSeeMore(need: Boolean) {
        this.needSeeMore = need
    }

    fun setShowMoreIcon(need: Boolean) {
        this.showMoreIcon = need
    }

    fun setShowTimeLimit(value: Boolean) {
        this.showTimeLimit = value
    }

    fun bindClickListeners(holder: PostViewHolder) {
        // Every handler is attached inside this block, so a holder without an actions bar gets no
        // clicks at all, not even on the row itself.
        holder.actionsBar?.let { actionsBar ->
            holder.itemView.setThrottledClick {
                listener?.onPostItemClick(holder.absoluteAdapterPosition)
            }
            holder.name?.apply {
                setThrottledClick {
                    listener?.onPostNameClick(holder.absoluteAdapterPosition)
                }
            }
            holder.avatar?.apply {
                setThrottledClick {
                    listener?.onPostAvatarClick(holder.absoluteAdapterPosition)
                }
            }
            // Tapping the text reports the same onPostItemClick as tapping the row.
            holder.content?.apply {
                setThrottledClick {
                    listener?.onPostItemClick(holder.absoluteAdapterPosition)
                }
            }
            actionsBar.comment.setThrottledClick {
                listener?.onCommentClick(holder.absoluteAdapterPosition)
            }

            actionsBar.forward.setThrottledClick {
                listener?.onForwardClick(holder.absoluteAdapterPosition)
            }

            // This handler is a plain listener rather than a throttled one, so rapid taps on like
            // each reach onPostLikeClick.
            actionsBar.likeContainer.setOnClickListener {
                listener?.onPostLikeClick(holder.absoluteAdapterPosition)
            }

            actionsBar.share.setThrottledClick {
                listener?.onShareClick(holder.absoluteAdapterPosition)
            }

            holder.settings?.apply {
                setThrottledClick {
                    // The settings view itself is passed as the view argument.
                    listener?.onImageClick(holder.absoluteAdapterPosition, holder.settings)
                }
            }
            holder.location?.apply {
                setThrottledClick {
                    // Tapping the location reports onTextClick.
                    listener?.onTextClick(holder.absoluteAdapterPosition)
                }
            }

        }
    }
}
