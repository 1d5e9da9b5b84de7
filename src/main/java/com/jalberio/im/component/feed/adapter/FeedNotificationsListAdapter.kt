/*
 * Shows feed notifications in a RecyclerView. onCreateViewHolder inflates a notification row for
 * notificationType and a default row for any other type, and onBindViewHolder hands every holder
 * to two binders, each acting only on its own holder class. The notification binder first fills
 * name, avatar, time and click handlers through bindNotification, then sets icon and message from
 * the item's action. Clicks go through lambdas in the companion object, which open the post detail
 * screen or the sender's profile.
 */
package com.jalberio.im.component.feed.adapter

import logging.Logger
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import Peers.FeedNotificationAction
import com.bumptech.glide.Glide
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.formatFeedTimestamp
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.isGroupRelation
import com.jalberio.im.component.utils.extension.hasSameGreetingPrefix
import com.jalberio.im.component.utils.extension.isFeedMsgExpired
import com.jalberio.im.component.utils.extension.isFeedMsgRemoved
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.loadCommunityAvatar
import com.jalberio.im.component.utils.extension.loadContactAvatar
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.setImageResourceCompat
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class FeedNotificationsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The binders cast the entry at the holder's position to FeedNotificationData, so any other
     * element type in a notification row throws ClassCastException. Changes here reach the screen
     * only after the adapter is notified.
     */
    var items: MutableList<Any> = mutableListOf()
    /**
     * Set to the inflated view's context by each onCreateViewHolder call and read by
     * bindNotification, so binding relies on view creation having run first.
     */
    private var context: Context? = null
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns notificationType for every position, whatever the item holds.
     */
    override fun getItemViewType(position: Int): Int = notificationType

    /**
     * Row for the default layout: a fixed circular picture and one status message chosen by view
     * type.
     */
    inner class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = itemView.findViewById(ResourceIds.iv_conns_item_user_avatar)
        val messageView: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_msg)
    }


    inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_name)
        val avatar: ImageView = itemView.findViewById(ResourceIds.iv_conns_item_user_avatar)
        val messageView: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_msg)
        val time: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_msg_date)
        val icon: ImageView = itemView.findViewById(ResourceIds.iv_feed_notifications_icon)
    }

    /**
     * Fills what all actions share: time, the three click handlers, and the name and avatar, which
     * are set only when the saved context is a LifecycleOwner. bindNotificationHolder calls it
     * before its action switch, so that switch can overwrite or clear what is set here.
     */
    private fun bindNotification(holder: NotificationViewHolder) {
        val position = holder.absoluteAdapterPosition
        val data = items[position] as FeedNotificationData
        // If formatFeedTimestamp returned "2h", the view would show " · 2h".
        holder.time.text = " · ${data.timestamp.formatFeedTimestamp()}"
        holder.itemView.setOnClickListener { onItemClick(data, holder, it) }
        // The lambdas live in the companion object, so this adapter is passed in for
        // openSenderProfile.
        holder.name.setOnClickListener { onNameClick(this, holder, data, it) }
        holder.avatar.setOnClickListener { onAvatarClick(this, holder, data, it) }
        (context as? LifecycleOwner)?.let { owner ->
            if (data.message?.communityContact?.ownerGreeting.hasSameGreetingPrefix(data.message?.greeting)) {
                // Taken when the community owner's greeting shares its prefix with the message
                // greeting: the row shows the community name and an avatar looked up by feedId,
                // matching the FeedProfileActivity branch of openSenderProfile.
                holder.name.text = data.message?.communityContact.getContactDisplayName()
                owner.loadAvatar(holder.avatar, data.feedId, isCommunity = true)
            } else {
                holder.name.text = data.message?.senderContact.getContactDisplayName()
                // Senders with a group relationship get a community avatar looked up by greeting;
                // others get their own avatar by peerId.
                if (data.message?.senderContact?.relationship.isGroupRelation()) {
                    owner.loadCommunityAvatar(holder.avatar, data.message?.greeting)
                } else {
                    owner.loadAvatar(holder.avatar, data.message?.senderContact?.peerId)
                }
            }

        }
    }

    /**
     * Gives a default row a circular theme placeholder with a 25 dp rounded outline and a message
     * for the deleted comment, like, post or space type; any other view type leaves the message
     * text unchanged.
     */
    private fun bindDefaultHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DefaultViewHolder) {
            holder.avatar.setRoundCornerOutline(25.dpToPx())
            Glide.with(holder.avatar)
                .load(ThemeUtils.getThemeDrawable(DrawableIds.ic_item_space_default))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(holder.avatar)
            // The type is read from the holder's current position, not from the position argument.
            when (getItemViewType(holder.absoluteAdapterPosition)) {
                commentDeletedType -> holder.messageView.text =
                    StringResourceIds.COMMENT_HAS_BEEN_DELETED.getStringOrEmpty()

                likeDeletedType -> holder.messageView.text =
                    StringResourceIds.LIKE_HAS_BEEN_DELETED.getStringOrEmpty()

                postDeletedType -> holder.messageView.text =
                    StringResourceIds.POST_HAS_DISAPPEAR_OR_DELETED.getStringOrEmpty()

                spaceDeletedType -> holder.messageView.text =
                    StringResourceIds.FEED_SPACE_DELETED_NOTIFICATION.getStringOrEmpty()
            }
        }
    }

    /**
     * Drops the old item click listener, lets bindNotification set a fresh one along with name,
     * avatar and time, then sets icon and message by action. Each branch sets icon visibility and
     * message itself because recycled holders keep the previous row's values.
     */
    private fun bindNotificationHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationViewHolder) {
            val data = items[holder.absoluteAdapterPosition] as FeedNotificationData
            holder.itemView.setOnClickListener(null)
            bindNotification(holder)
            when (data.action) {
                // BLANK empties every text, including the name bindNotification just set, and
                // hides the icon; the click listeners stay in place.
                FeedNotificationAction.BLANK -> {
                    holder.icon.setVisibleIf(false)
                    holder.messageView.text = ""
                    holder.time.text = ""
                    holder.name.text = ""
                }
                FeedNotificationAction.POST_UPDATED -> {
                    holder.icon.setVisibleIf(true)
                    holder.icon.setImageResourceCompat(DrawableIds.ic_feed_noti_edit)
                    holder.messageView.text = StringResourceIds.POST_UPDATED.getStringOrEmpty()
                }
                FeedNotificationAction.LIKE_POST -> {
                    holder.icon.setVisibleIf(true)
                    holder.icon.setImageResourceCompat(DrawableIds.ic_feed_noti_like)
                    holder.messageView.text = StringResourceIds.LIKED_YOU_POST.getStringOrEmpty()
                }
                FeedNotificationAction.LIKE_COMMENT -> {
                    holder.icon.setVisibleIf(true)
                    holder.icon.setImageResourceCompat(DrawableIds.ic_feed_noti_like)
                    holder.messageView.text = StringResourceIds.LIKED_YOU_COMMENT.getStringOrEmpty()
                }
                FeedNotificationAction.COMMENT_POST -> {
                    holder.icon.setVisibleIf(true)
                    holder.icon.setImageResourceCompat(DrawableIds.ic_feed_noti_comment)
                    // The commented text is coloured inside the formatted sentence. With a
                    // template "commented: %s" and text "hi", content is "commented: hi", indexOf
                    // gives 11 and the span covers 11 to 13. Null or empty text gets no span.
                    val contentText = data.message?.content?.dataText
                    val content = String.format(
                        StringResourceIds.COMMENT_ON_YOUR_POST.getStringOrEmpty(),
                        data.message?.content?.dataText
                    )
                    val text = SpannableString(content)
                    if (!contentText.isNullOrEmpty()) {
                        text.setSpan(
                            ForegroundColorSpan(ThemeUtils.resolveThemeColor(ColorIds.feed_notification_item_replied_text_color)),
                            content.indexOf(contentText),
                            content.indexOf(contentText) + contentText.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    holder.messageView.text = text

                }
                FeedNotificationAction.REPLY_COMMENT -> {
                    // Same layout as COMMENT_POST but with the reply template; logHolderPosition
                    // is handed to ExtensionRunner.runAsync first.
                    ExtensionRunner.runAsync{ logHolderPosition(holder) }
                    holder.icon.setVisibleIf(true)
                    holder.icon.setImageResourceCompat(DrawableIds.ic_feed_noti_comment)
                    val contentText = data.message?.content?.dataText
                    val content = String.format(
                        StringResourceIds.REPLIED_NOTIFICATION.getStringOrEmpty(),
                        data.message?.content?.dataText
                    )
                    val text = SpannableString(content)
                    if (!contentText.isNullOrEmpty()) {
                        text.setSpan(
                            ForegroundColorSpan(ThemeUtils.resolveThemeColor(ColorIds.feed_notification_item_replied_text_color)),
                            content.indexOf(contentText),
                            content.indexOf(contentText) + contentText.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    holder.messageView.text = text
                }
                // Keeps the name already set and clears the icon, message and time.
                FeedNotificationAction.NO_ICON -> {
                    holder.icon.setVisibleIf(false)
                    holder.messageView.text = ""
                    holder.time.text = ""
                }
            }


        }
    }

    /**
     * Both binders run for every holder; each returns at once unless the holder is its own class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindNotificationHolder(holder, position)
        bindDefaultHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == notificationType) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(LayoutRes2.item_feed_spaces_notifications_list, parent, false)
            context = view.context
            return NotificationViewHolder(view)
        }
        val view =
            LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_feed_spaces_notifications_list_default, parent, false)
        context = view.context
        return DefaultViewHolder(view)
    }


    /**
     * Uses the same greeting-prefix test as bindNotification so the opened screen matches the name
     * shown: community messages go to FeedProfileActivity, others to ProfileActivity with greeting
     * and timestamp. A null message does nothing; a null chat throws NullPointerException at the
     * !! operator.
     */
    private fun openSenderProfile(holder: NotificationViewHolder, message: Message?) {
        message ?: return
        if (message.communityContact?.ownerGreeting.hasSameGreetingPrefix(message.greeting)) {
            FeedProfileActivity.start(
                holder.itemView.context,
                message.chat!!
            )
        } else {
            ProfileActivity.startFromGreeting(
                holder.itemView.context, message.chat!!,
                message.greeting, message.timeStamp
            )
        }
    }

    companion object {
        /**
         * View type codes 0 to 4; the setters are private, so outside code can only read them.
         */
        var notificationType = 0
            private set
        var postDeletedType = 1
            private set
        var commentDeletedType = 2
            private set
        var spaceDeletedType = 3
            private set
        var likeDeletedType = 4
            private set

        /**
         * An expired post shows a toast at once. Otherwise, for a non-null postMessage, a
         * coroutine on the main dispatcher in the view's activity lifecycleScope returns if the
         * process was killed, toasts if the post was removed, and else starts
         * FeedPostDetailActivity. With no activity for the view nothing happens. Exceptions are
         * printed and logged, with an empty text when they carry no message.
         */
        private val onItemClick = { data: FeedNotificationData, holder: NotificationViewHolder, view: View ->
            if (data.postMessage.isFeedMsgExpired()) {
                showToast(StringResourceIds.POST_HAS_DISAPPEAR_OR_DELETED)
            } else {
                data.postMessage?.let { message ->
                    holder.itemView.getActivityOfView()?.lifecycleScope?.launch(
                        Dispatchers.Main
                    ) {
                        if (AppStatusManager.isProcessKilled()) return@launch
                        try {
                            if (data.postMessage.isFeedMsgRemoved()) {
                                showToast(StringResourceIds.POST_DELETED)
                                return@launch
                            }
                            FeedPostDetailActivity.start(
                                holder.itemView.context, message, false
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                }
            }
        }
        /**
         * Avatar and name taps share one path to openSenderProfile.
         */
        private val onAvatarClick = { adapter: FeedNotificationsListAdapter, holder: NotificationViewHolder, data: FeedNotificationData, view: View ->
            adapter.openSenderProfile(holder, data.message)
        }
        private val onNameClick = { adapter: FeedNotificationsListAdapter,  holder: NotificationViewHolder, data: FeedNotificationData, view: View ->
            adapter.openSenderProfile(holder, data.message)
        }
        // Debug trace for the reply notification at adapter position 3
        private val logHolderPosition : (RecyclerView.ViewHolder) -> Unit = { holder ->
            if ((holder as NotificationViewHolder).absoluteAdapterPosition == 3) {
                Logger.debug("")
            }
        }
    }
}
