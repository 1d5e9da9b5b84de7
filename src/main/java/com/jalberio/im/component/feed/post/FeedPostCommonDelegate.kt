/*
 * Binds a feed post Message onto an AbsFeedPostViewHolder for a multitype list. A full bind fills
 * the avatar, time, name, text, expiry label, location, action row and settings dots, then sets
 * click listeners that pass the item's adapter position to callBack. A partial bind with payloads
 * refreshes only the like count or the expiry label. Four enable flags, set by the owner, are read
 * during each bind, so a change shows only when an item is bound again. Subclasses can replace how
 * the text content is bound.
 */
package com.jalberio.im.component.feed.post

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.drakeet.multitype.ItemViewDelegate
import app.res2.ColorIds
import app.res2.StringResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.formatDisappearTime
import com.jalberio.im.component.utils.extension.getActivity
import com.jalberio.im.component.utils.extension.getColor
import com.jalberio.im.component.utils.extension.getString
import com.jalberio.im.component.utils.extension.setFeedPostText
import com.jalberio.im.component.utils.extension.setSpaceListContactAvatarById
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.core.BaseActivity
import timber.log.Timber

abstract class FeedPostCommonDelegate : ItemViewDelegate<Message, AbsFeedPostViewHolder>() {

    companion object {
        const val POST_TYPE_TEXT = 10
        const val POST_TYPE_IMAGE = 20
        const val POST_TYPE_VIDEO = 30
        const val POST_TYPE_MUSIC = 40

        const val POST_TYPE_VOICE = 50
        const val POST_TYPE_FILE = 60
        const val POST_TYPE_POST_FORWARD = 70
        const val POST_TYPE_UNSUPPORTED = 900

        /**
         * payloads for partial update
         */
        const val PAYLOAD_UPDATE_LIKE_STATUS = 0
        const val PAYLOAD_UPDATE_AUDIO_PLAYING = 1
        const val PAYLOAD_UPDATE_AUDIO_COMPLETE = 2
        const val PAYLOAD_UPDATE_VALID_DATE = 3
    }

    /**
     * Read when a click happens, not when the item is bound, so a callback set after binding still
     * receives clicks. While it is null, clicks are dropped.
     */
    var callBack: FeedProfilePostItemClickCallBack? = null

    private var settingEnabled = false
    private var validDateEnabled = false
    private var readMoreEnabled = true
    private var spanClickEnabled = true

    /**
     * An empty payload list means a full bind. Otherwise each payload is checked on its own, and
     * only the like-status and valid-date payloads do any work here.
     */
    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            payloads.forEach { payload ->
                when (payload) {
                    PAYLOAD_UPDATE_LIKE_STATUS -> {
                        updateActionsLikeStatus(holder, item)
                    }
                    PAYLOAD_UPDATE_VALID_DATE -> {
                        updateValidDate(holder, item)
                    }
                }
            }
        }
    }

    /**
     * The click listeners are set again on every full bind. They read absoluteAdapterPosition when
     * clicked, so the position stays correct after items move. That position can be
     * RecyclerView.NO_POSITION if the holder is no longer bound.
     */
    override fun onBindViewHolder(holder: AbsFeedPostViewHolder, item: Message) {
        updateAvatar(holder, item)
        updateTimestamp(holder, item)
        updateName(holder, item)
        updateContent(holder, item)
        updateValidDate(holder, item)
        updateLocation(holder, item)
        updateActions(holder, item)
        updateActionsLikeStatus(holder, item)
        updateSettingStatus(holder, item)
        initClickListener(holder)
    }

    /**
     * Every listener, including the ones on the whole item, name and avatar, is set only when the
     * holder has an actions row. Without that row, no click is forwarded. A click on the content
     * counts as a click on the whole item.
     */
    private fun initClickListener(holder: AbsFeedPostViewHolder) {
        holder.actions?.let { actions ->
            holder.itemView.setOnClickListener {
                callBack?.onPostItemClick(holder.absoluteAdapterPosition)
            }
            holder.name?.setOnClickListener { callBack?.onPostNameClick(holder.absoluteAdapterPosition) }
            holder.avatar?.setOnClickListener { callBack?.onPostAvatarClick(holder.absoluteAdapterPosition) }
            holder.content?.setOnClickListener { callBack?.onPostItemClick(holder.absoluteAdapterPosition) }
            actions.run {
                comment.setOnClickListener { callBack?.onPostCommentClick(holder.absoluteAdapterPosition) }
                forward.setOnClickListener { callBack?.onPostForwardClick(holder.absoluteAdapterPosition) }
                likeContainer.setOnClickListener { callBack?.onPostLikeClick(holder.absoluteAdapterPosition) }
                share.setOnClickListener { callBack?.onPostShareClick(holder.absoluteAdapterPosition) }
            }
            holder.setting?.let {
                // The clicked settings view is passed along with the position.
                it.setOnClickListener { _ -> callBack?.onPostSettingClick(holder.absoluteAdapterPosition, it) }
            }
            holder.location?.setOnClickListener { callBack?.onPostLocationClick(holder.absoluteAdapterPosition) }
        }
    }

    fun registerClickCallBack(callBack: FeedProfilePostItemClickCallBack) {
        this.callBack = callBack
    }

    /**
     * Forward and share are hidden for every message, even though they still get click listeners.
     */
    fun updateActions(holder: AbsFeedPostViewHolder, message: Message) {
        holder.actions?.let {
            it.forward.setVisible(false)
            it.share.setVisible(false)
        }
    }

    private fun updateActionsLikeStatus(holder: AbsFeedPostViewHolder, message: Message) {
        holder.actions?.let {
            // The count comes from the message content and is null when the content is null.
            it.setLikeCount(message.content?.dataFeedLike)
        }
    }

    private fun updateSettingStatus(holder: AbsFeedPostViewHolder, message: Message) {
        holder.setting?.let {
            it.setVisible(settingEnabled)
        }
    }

    private fun updateTimestamp(holder: AbsFeedPostViewHolder, message: Message) {
        holder.timestamp?.let {
            it.text = DateFormatter.format(message.timeStamp, DateFormatter.Template.STRING_WHOLE_3)
        }
    }

    fun updateAvatar(holder: AbsFeedPostViewHolder, message: Message) {
        // The cast needs the item view's activity to be a LifecycleOwner.
        val avatar = holder.avatar ?: return
        (holder.itemView.getActivity() as LifecycleOwner).setSpaceListContactAvatarById(avatar, message.chat, 0, true)
    }

    fun updateName(holder: AbsFeedPostViewHolder, message: Message) {
        holder.name?.let { it.text = message.senderName }
    }

    /**
     * The text view is hidden when the post text is null or empty. It is also cleared, so a
     * recycled view does not keep the text of an earlier post. The collapsed state is set before
     * the text is applied.
     */
    open fun updateContent(holder: AbsFeedPostViewHolder, message: Message) {
        holder.content?.let {
            val dataFeedPost = message.content?.dataComplex?.dataFeedPost
            val blank = dataFeedPost?.text.isNullOrEmpty()
            holder.content?.let { view ->
                view.setVisible(!blank)
            }
            it.setCollapsed(readMoreEnabled)
            if (blank) {
                it.text = ""
            } else {
                // The safe cast passes null when the activity is not a BaseActivity.
                setFeedPostText(holder.itemView.getActivity() as? BaseActivity, it, message, clickable = spanClickEnabled)
                Timber.d("feed post text position:[${holder.absoluteAdapterPosition}], content:[${dataFeedPost?.text}]")
            }
        }
    }

    /**
     * These setters only change flags. Items already on screen change when they are bound again.
     */
    fun enableReadMoreExpand(enable: Boolean) {
        readMoreEnabled = enable
    }

    fun enableValidDate(enable: Boolean) {
        validDateEnabled = enable
    }

    fun enableSettingDots(enable: Boolean) {
        settingEnabled = enable
    }

    fun enableSpanClicked(enable: Boolean) {
        spanClickEnabled = enable
    }

    /**
     * The time left is timeStamp + communityTTL - now, in milliseconds. For example, timeStamp
     * 1,000,000, TTL 3,600,000 and now 3,000,000 give 1,600,000. That is at most 1,800,000, so the
     * text is orange. With now at 2,000,000 the time left is 2,600,000, so the text is gray. Both
     * thresholds, and a negative time left, give orange. A null timeStamp throws.
     */
    fun updateValidDate(holder: AbsFeedPostViewHolder, message: Message) {
        holder.validDate?.let {
            if (!validDateEnabled) {
                it.setVisible(false)
            }else {
                it.setVisible(true)
                // An empty string stands in when no disappear time can be formatted.
                val dateBefore = message.formatDisappearTime() ?: ""
                val validDate = String.format(getString(StringResourceIds.POST_DISAPPEARS_IN), dateBefore)
                it.text = validDate
                when {
                    message.timeStamp!! + message.communityTTL - System.currentTimeMillis() <= 60000L -> {
                        it.setTextColor(getColor(ColorIds.orange_ffab1c))
                    }
                    message.timeStamp!! + message.communityTTL - System.currentTimeMillis() <= 1800000L -> {
                        it.setTextColor(getColor(ColorIds.orange_ffab1c))
                    }
                    else -> {
                        it.setTextColor(getColor(ColorIds.gray_b8bbc6))
                    }
                }
            }
        }
    }

    /**
     * The label is hidden when the location name is null or empty.
     */
    fun updateLocation(holder: AbsFeedPostViewHolder, message: Message) {
        val dataFeedPost = message.content?.dataComplex?.dataFeedPost
        val name = dataFeedPost?.location?.name

        holder.location?.let {
            it.setVisible(!name.isNullOrEmpty())
            it.text = name
        }
    }

    /**
     * Each method receives the holder's absoluteAdapterPosition at the moment of the click.
     */
    interface FeedProfilePostItemClickCallBack {
        fun onPostItemClick(position: Int)
        fun onPostNameClick(position: Int)
        fun onPostAvatarClick(position: Int)
        fun onPostCommentClick(position: Int)
        fun onPostSettingClick(position: Int, setting: View)
        fun onPostForwardClick(position: Int)
        fun onPostShareClick(position: Int)
        fun onPostLikeClick(position: Int)
        fun onPostLocationClick(position: Int)
    }
}
