/*
 * Binds one chat message row. onBind stores the message, then sets the multi-select check, the
 * countdown label and the avatar with the sender name, in that order. Several steps cast
 * itemView.context to ChatActivity or BaseActivity to read the multi-select flag, background
 * colours and sessionTimestamp, so rows must be inflated with such a context. The sender name is
 * first set plainly and then replaced by a posted task with "name[formatted time]". A countdown
 * timer or coroutine job stored in the shared fields is stopped in onViewRecycled.
 */
package com.jalberio.im.component.message.viewholder

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.CusTagAvatar
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.PreciseCountdown
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.formatDuration
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.loadChatAvatar
import com.jalberio.im.component.utils.extension.loadChatSpaceAvatar
import com.jalberio.im.component.utils.extension.setIconRes
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Job
import logging.Logger
import Peers.AppConstants

@Suppress("DEPRECATION")
abstract class BaseMessageViewHolder : AbsViewHolder<Message> {
    var data: Message? = null

    /**
     * The two check views are declared non-null, while the avatar, name and countdown views are
     * nullable and guarded with ?. wherever they are used.
     */
    var multiSelectContainer: View

    var multiSelect: ImageView

    var avatarTag: CusTagAvatar?

    var userName: TextView?

    var countDown: TextView?

    var countDownContainer: View?

    var payload: Any? = null
    var recyclerView: RecyclerView? = null
    var isSelected = false
    /**
     * Neither field is assigned in this class; onViewRecycled clears the timer's schedule and
     * cancels the job when they are present.
     */
    var countDownTimer: PreciseCountdown? = null
    var countDownFlow: Job? = null

    /**
     * Same view lookups as the other constructor, but payload stays null.
     */
    @Deprecated("")
    constructor(itemView: View) : super(itemView) {
        multiSelect = this.itemView.findViewById<ImageView>(ResourceIds.iv_msg_list_item_check)
        multiSelectContainer = this.itemView.findViewById<View>(ResourceIds.view_msg_list_item_check)
        avatarTag = this.itemView.findViewById<CusTagAvatar>(ResourceIds.msg_list_item_avatar)
        userName = this.itemView.findViewById<TextView>(ResourceIds.tv_msg_list_user_name)
        countDown = this.itemView.findViewById<TextView>(ResourceIds.count_down_time)
        countDownContainer = this.itemView.findViewById<View>(ResourceIds.count_down_time_container)
    }

    constructor(itemView: View, payload: Any?) : super(itemView) {
        multiSelect = this.itemView.findViewById<ImageView>(ResourceIds.iv_msg_list_item_check)
        multiSelectContainer = this.itemView.findViewById<View>(ResourceIds.view_msg_list_item_check)
        avatarTag = this.itemView.findViewById<CusTagAvatar>(ResourceIds.msg_list_item_avatar)
        userName = this.itemView.findViewById<TextView>(ResourceIds.tv_msg_list_user_name)
        countDown = this.itemView.findViewById<TextView>(ResourceIds.count_down_time)
        countDownContainer = this.itemView.findViewById<View>(ResourceIds.count_down_time_container)
        this.payload = payload
    }

    /**
     * Every bind rewrites selection, countdown and avatar state, so a reused holder does not carry
     * these over from its previous message.
     */
    override fun onBind(data: Message) {
        this.data = data
        toggleSelectState(data)
        updateCountdown(data)
        updateAvatar(data)
    }

    /**
     * Space messages get a tinted name and an owner or transparent tag; their avatar is keyed by
     * greeting, or by AppConstants.SENDING_SENDER_ID while sending. Other messages load by sender
     * id. A null chat or sender id becomes -1.
     */
    @MainThread
    open fun updateAvatar(message: Message?) {
        if (message == null) return
        if (message.fromSpace) {
            userName?.setTextColor(((itemView.context) as ChatActivity).bgHelper.userNameSuggestColorInt)
            val isOwner: Boolean = message.isSenderCommunityOwner
            // The transparent branch matters because holders are reused: without it, an owner tag
            // from an earlier bind would stay on the row.
            if (isOwner) {
                avatarTag?.tag?.let { setIconRes(it, DrawableIds.ic_chat_owner_tag) }
            } else {
                avatarTag?.tag?.let { setIconRes(it, ColorIds.transparent) }
            }
            if (message.isSendingMessage) {
                // A message still being sent shows no name and schedules no timestamp text;
                // returning here also skips the greeting-based avatar.
                userName?.setText("")
                avatarTag?.avatar?.let { loadChatAvatar(it, message.chat ?: -1, AppConstants.SENDING_SENDER_ID, (((itemView.context) as BaseActivity).sessionTimestamp)) }
                return
            }
            userName?.setText(message.senderName)
            // Posted, so the plain name set just above shows until the task runs and swaps in the
            // name with its bracketed time.
            ExtensionRunner.post { bindUserNameWithTime(this@BaseMessageViewHolder, message) }
            Logger.d("senderName[" + message.senderName + "], uid[" + message.uid + "]")
            avatarTag?.avatar?.let { loadChatSpaceAvatar(it, message.chat ?: -1, message.greeting, (((itemView.context) as BaseActivity).sessionTimestamp)) }
            return
        }
        avatarTag?.avatar?.let { loadChatAvatar(it, message.chat ?: -1, message.sender ?: -1, (((itemView.context) as BaseActivity).sessionTimestamp)) }
        userName?.setText(message.senderName)
        ExtensionRunner.post { bindUserNameWithTime(this@BaseMessageViewHolder, message) }
    }

    open fun getViewerImageView(): ImageView? {
        return null
    }

    open fun beforeCountdown(data: Message) {}

    /**
     * beforeCountdown runs even when there is no countdown view. A zero or missing countdown hides
     * the label. A non-zero countdown requires a non-null timeStamp, because the !! below throws
     * otherwise.
     */
    @SuppressLint("SetTextI18n")
    fun updateCountdown(data: Message) {
        beforeCountdown(data)
        if (countDownContainer == null) return
        if ((data.content?.countdown ?: 0) == 0) {
            countDownContainer?.let { setVisibleIf(it, false) }
            return
        }
        // Example: timeStamp 1,000,000 with countdown 30 gives endTime 1,030,000; at
        // systemCurrentTime 1,010,000 the duration is 20,000, and the label shows unless
        // multi-select mode is on.
        val endTime: Long = data.timeStamp!! + (data.content?.countdown ?: 0) * 1000
        val duration: Long = endTime - SettingRepository.systemCurrentTime
        val isMultiChosenMode: Boolean = (itemView.context as ChatActivity).isMultiChosenMode
        countDownContainer?.let { setVisibleIf(it, duration > 0 && !isMultiChosenMode) }
        // Outside multi-select mode, a visible check container is hidden and reset to the
        // unchecked icon, so no stale check mark stays on the row.
        if (!isMultiChosenMode && multiSelectContainer.isVisible()) {
            setVisibleIf(multiSelectContainer, false)
            setIconRes(multiSelect, DrawableIds.ic_uncheck_circle)
        }
        countDown?.setText(formatDuration(duration))
    }

    /**
     * In multi-select mode the countdown is hidden and the check container is shown. A null
     * isMultiSelected leaves the current check icon untouched.
     */
    open fun toggleSelectState(data: Message) {
        val isMultiChosenMode: Boolean = (itemView.context as ChatActivity).isMultiChosenMode
        if (isMultiChosenMode) {
            countDownContainer?.let { setVisibleIf(it, false) }
        }
        setVisibleIf(multiSelectContainer, isMultiChosenMode)
        val isChosen: Boolean? = data.isMultiSelected
        if (isChosen != null) {
            if (isChosen) {
                setIconRes(multiSelect, DrawableIds.ic_check_circle)
            } else {
                setIconRes(multiSelect, DrawableIds.ic_uncheck_circle)
            }
        }
    }

    override fun onBindRecyclerView(rv: RecyclerView) {
        recyclerView = rv
    }

    override fun onViewAttachedToWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    /**
     * Stops the timer and job so they no longer drive this holder once it is bound to another
     * message.
     */
    override fun onViewRecycled(holder: AbsViewHolder<*>) {
        if (countDownTimer != null) {
            countDownTimer?.clearSchedule()
        }
        if (countDownFlow != null) {
            countDownFlow?.cancel()
        }
    }

    open fun refreshImage(data: Message) {}

    open fun stopGIF() {}

    open fun stopAnimators() {}

    /**
     * Showing the name sets it and then posts the name-with-time text; hiding it clears the text.
     * Because message has no default, the default for visible works only with a named message
     * argument.
     */
    @MainThread
    open fun setNameVisible(visible: Boolean = false, message: Message?) {
        userName?.let { setVisibleIf(it, visible) }
        if (visible) {
            userName?.setText(message?.senderName)
            ExtensionRunner.post { bindNullableUserNameWithTime(this@BaseMessageViewHolder, message) }
        } else {
            userName?.setText("")
        }
    }

    /**
     * Link clicks are turned off, but the custom movement method still receives touches on the
     * text.
     */
    fun configureLinksBehavior(text: TextView) {
        text.setLinksClickable(false)
        text.setMovementMethod((object : LinkMovementMethod() {
            override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
                // In selection mode link handling is skipped and false is returned; every event is
                // still passed to itemView, so the row itself sees the touch.
                val superResult = if (!MessageAdapter.isSelectionModeEnabled) super.onTouchEvent(widget, buffer, event) else false
                itemView.onTouchEvent(event)
                return superResult
            }
        }))
    }

    /**
     * Both helpers write senderName followed by the DateFormatter output in square brackets.
     */
    companion object {
        private fun bindUserNameWithTime(holder: BaseMessageViewHolder, message: Message) {
            holder.userName?.setText(message.senderName + "[" + DateFormatter.format(message.timeStamp) + "]")
        }

        private fun bindNullableUserNameWithTime(holder: BaseMessageViewHolder, message: Message?) {
            holder.userName?.setText(message?.senderName + "[" + DateFormatter.format(message?.timeStamp) + "]")
        }
    }
}
