/*
 * Builds and posts notifications for pushes and in-app events: direct, group and space messages,
 * feed updates, payments, and voice or video calls. Each public fire method runs a chain of
 * early-return checks, such as login, app status, whether the app is in the background, self-sent
 * messages, mute, and night-mode binding or avatar presence. It then loads its icons through Glide
 * by blocking on them, builds a tap PendingIntent with buildContentIntent, and passes
 * configuration lambdas to a builder from AppServices.notificationBuilders before calling
 * show(id). The ids are the chat id for direct, group and space messages, -100 for feed, -110 for
 * calls and -120 for generic push and payment alerts. Because the icon loads block, the suspend
 * fire methods must run off the main thread.
 */
package com.jalberio.im.component.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.notification.data.WmPushDecodedData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.share.RouteActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.avatarCornerRadius
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.fetchAvatarBytes
import com.jalberio.im.component.utils.extension.fetchGreetingBytes
import com.jalberio.im.component.utils.extension.feedNotificationText
import com.jalberio.im.component.utils.extension.getMessageSummary
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isCommunityContact
import com.jalberio.im.component.utils.extension.hasSameGreetingPrefix
import com.jalberio.im.component.utils.extension.isHiddenMessage
import com.jalberio.im.component.utils.extension.isVideoCall
import com.jalberio.im.component.voip.view.VoipActivity
import notifier.AppServices
import notifier.NotificationBuilder
import notifierconfig.NotificationActionBuilder
import notifierconfig.NotificationContent.BasicContent
import notifierconfig.NotificationContent.Messaging
import notifierconfig.NotificationStyleBuilder
import notifierconfig.RemoteViewsBuilder
import logging.Logger
import unnamed.LoginRepository
import unnamed.PushTypes
import Peers.AppConstants
import Peers.NativeClassHolder
import Peers.NotificationChannels
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

object NotificationHelper {

    /**
     * Returns the sender's display name for whatever index the style passes, so every line of a
     * grouped summary names the same sender.
     */
    private fun getSenderName(it: Message, index: Int): String {
        return RelationUtils.getContactDisplayName(it.senderContact)
    }

    /**
     * The count is formatted into the localized template, so a count of 3 gives that template with
     * 3 in place of its placeholder.
     */
    private fun formatNewMessagesTitle(count: Int): String {
        return String.format(getStringOrEmpty(StringResourceIds.NEW_MESSAGE_NOTIFICATIONS), count)
    }

    /**
     * With no message the tap only relaunches the app from BootActivity in a fresh task. With a
     * message it goes to RouteActivity with routing extras for that chat.
     */
    private suspend fun buildContentIntent(message: Message? = null): PendingIntent {
        if (message == null) {
            val intent = Intent(WmApp.appContext, BootActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            // Every message-less intent uses request code -1 and the same component, so they all
            // resolve to one PendingIntent. FLAG_IMMUTABLE is required on newer Android releases
            // when creating a PendingIntent.
            return PendingIntent.getActivity(
                WmApp.appContext,
                -1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            val intentRoute =
                Intent(WmApp.appContext, RouteActivity::class.java)
            // RouteActivity reads these extras to open the right peer, group, space or feed. The
            // call extra is always false here, because calls go through VoipActivity.
            with(intentRoute) {
                putExtra("intent_from_notification", true)
                putExtra("intent_peer_id", message.chat)
                putExtra("intent_peer_is_group", message.fromGroup)
                putExtra("intent_peer_is_community", message.fromSpace)
                putExtra("intent_feed_notification_data", message.fromFeed)
                putExtra("intent_is_webrtc_call", false)
            }
            // PendingIntents that differ only in extras are matched by component and request code,
            // and FLAG_UPDATE_CURRENT gives the match the newest extras, so each source and chat
            // gets its own code, made from both as a summary's id is made from its key.
            return PendingIntent.getActivity(
                WmApp.appContext,
                "${getRequestCode(message)}:${message.chat}".hashCode(),
                intentRoute,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    /**
     * Entry point for decoded pushes, which does nothing unless the user is logged in. Call
     * actions go to fireVoipPush and payment actions go to firePaymentPush. All other pushes
     * either show a generic app alert when the chat or message data is unusable, or show a
     * chat-routed alert.
     */
    suspend fun fireFcmPush(data: WmPushDecodedData?) {
        if (!LoginRepository.isLogin) {
            return
        }

        val action = data?.action
        // A null data object gives a null action, so it skips both routes and falls through to the
        // generic alert below.
        if (action == NotificationChannels.voiceCall || action == NotificationChannels.videoCall) {
            fireVoipPush(data, action == NotificationChannels.videoCall)
            return
        }

        if (action == PushTypes.payment) {
            firePaymentPush(data)
            return
        }

        // A missing contact becomes -1, which fails the positive-id check, so a null push always
        // ends in the generic alert.
        val chatPeer = data?.contact ?: -1
        val isValidChat = chatPeer > 0
        // Both the timestamp and the message CRC must be positive. For example, timestamp 0 with
        // any CRC treats the message as invalid and shows the generic alert.
        val isValidMsg = (data?.timestamp ?: 0) > 0L && (data?.msgCrc ?: 0) > 0L
        // submit().get() blocks until the logo bitmap is decoded, and Glide rejects that call on
        // the main thread.
        val logo = Glide.with(WmApp.appContext)
            .asBitmap()
            .load(DrawableIds.ic_logo)
            .submit()
            .get()
        val visibleTitle = getStringOrEmpty(StringResourceIds.NEW_MESSAGE_NOTIFICATION)
        // The generic alert opens BootActivity rather than a chat and uses id -120, the same id as
        // the chat-routed alert below, so each replaces the other.
        if (!isValidChat || !isValidMsg) {
            val intentPendingLaunch = buildContentIntent()
            AppServices.notificationBuilders.newBuilder(WmApp.appContext)
                .action { configureOpenIntent(intentPendingLaunch, it) }
                .content { configureAlertContent(logo, visibleTitle, it) }
                .show(-120)
            return
        }

        // Lets Kotlin treat data as non-null for the lines below.
        if (data == null) {
            return
        }
        if (SettingRepository.getConversationMute(data.contact!!)) {
            return
        }
        // The alert is shown only when night mode is set or the contact is bound to normal mode.
        // Otherwise the push is dropped without a notification.
        val isUIMatch = WmApp.isNightModeSet || SettingRepository.isContactBindToNormalMode(data.contact)
        if (!isUIMatch) {
            return
        }

        // Wraps the contact in a Message only so that buildContentIntent can attach the chat
        // routing extras.
        val message = Message(data.contact)
        val intentPendingLaunch = buildContentIntent(message)

        // Shows the app logo with the generic new-message text, not the sender's avatar, even for
        // a valid chat.
        AppServices.notificationBuilders.newBuilder(WmApp.appContext)
            .action { configureSilentIntent(intentPendingLaunch, it) }
            .content {
                configureAvatarContent(
                    logo,
                    visibleTitle,
                    it
                )
            }
            .show(-120)
    }

    // The request code keeps pending intents of different notification sources apart
    private fun getRequestCode(message: Message): Int {
        // Feed is checked first, then space, then group. A message flagged as both space and group
        // therefore gets 120, and the intent code becomes the hash of "120:<chat>".
        return if (message.fromFeed) 110
        else if (message.fromSpace) 120
        else if (message.fromGroup) 130
        else
            100
    }

    /**
     * Posts a one-to-one message only while the app is valid, in the background and MainActivity
     * is alive. Messages in the user's own chat, messages sent by the user and messages in muted
     * chats are skipped.
     */
    suspend fun fireNormal(message: Message) {
        if (AppStatusManager.isAppInvalid()) return
        if (!AppStatusManager.isInBackground) return
        if (!MainActivity.isAlive) return
        // The chat must be non-null, because the !! throws before any check can return.
        if (message.chat!! == AppConstants.selfUid) return
        if (message.sender != null && message.sender == AppConstants.selfUid) {
            return
        }

        if (SettingRepository.getConversationMute(message.chat!!)) {
            return
        }

        // Messages whose summary text is empty, such as content with no previewable text, produce
        // no notification.
        if (0 == message.getMessageSummary().length) {
            return
        }

        // A missing or empty avatar drops the notification entirely instead of falling back to a
        // default icon.
        val bytes = fetchAvatarBytes(message.chat!!)

        if (!bytes.hasNonNullBytes()) {
            return
        }
        val icon: Bitmap = Glide.with(WmApp.appContext).asBitmap().circleCrop().load(bytes).submit().get()

        val intentPendingLaunch = buildContentIntent(message)

        // The chat id is the notification id, so a new message in the same chat is shown under the
        // same id as the earlier one.
        AppServices.notificationBuilders.newBuilder(WmApp.appContext)
            .action { configureStatusIntent(intentPendingLaunch, it) }
            .content { configureMessageContent(icon, message, it) }
            .style { configureActions(message, intentPendingLaunch, it) }
            .show(message.chat)
    }

    /**
     * Sets the tap target and follows the user's silent-push setting, which is the same pattern as
     * the other action configurators in this object.
     */
    private fun configureStatusIntent(
        intentPendingLaunch: PendingIntent?,
        actionConfig: NotificationActionBuilder
    ) {
        actionConfig.setIntent(intentPendingLaunch)
        actionConfig.setSilent(LoginRepository.pushModeSettingSilent)
    }

    private fun configureMessageContent(
        icon: Bitmap,
        message: Message,
        contentConfig: BasicContent
    ) {
        contentConfig.setLargeIcon(icon)
        contentConfig.setTitle(RelationUtils.getContactDisplayName(message.senderContact))
        contentConfig.setText(message.getMessageSummary())
    }

    /**
     * The group key is the chat id as text, so the builder can bundle messages per chat. The two
     * providers let it compute sender lines and a count-based summary title.
     */
    private fun configureActions(
        message: Message,
        contentIntent: PendingIntent?,
        styleConfig: NotificationStyleBuilder
    ) {
        with(styleConfig) {
            setGroupKey(message.chat.toString())
            setContentIntent(contentIntent)
            setMessageText(message.getMessageSummary())
            setSenderNameProvider { getSenderName(message, it) }
            setTitleProvider { formatNewMessagesTitle(it) }

        }
    }

    private fun configureLaunchIntent(
        intentPendingLaunch: PendingIntent?,
        actionConfig: NotificationActionBuilder
    ) {
        actionConfig.setIntent(intentPendingLaunch)
        actionConfig.setSilent(LoginRepository.pushModeSettingSilent)
    }

    private fun configureOpenIntent(
        intentPendingOpen: PendingIntent?,
        actionConfig: NotificationActionBuilder
    ) {
        actionConfig.setIntent(intentPendingOpen)
        actionConfig.setSilent(LoginRepository.pushModeSettingSilent)
    }

    /**
     * Marks the notification ongoing, so the user cannot swipe the incoming-call banner away.
     */
    private fun configureOngoingIntent(
        intentPendingOngoing: PendingIntent?,
        actionConfig: NotificationActionBuilder
    ) {
        actionConfig.setIntent(intentPendingOngoing)
        actionConfig.setOngoing(true)
        actionConfig.setSilent(LoginRepository.pushModeSettingSilent)
    }

    private fun configureTapIntent(
        intentPendingTap: PendingIntent?,
        actionConfig: NotificationActionBuilder
    ) {
        actionConfig.setIntent(intentPendingTap)
        actionConfig.setSilent(LoginRepository.pushModeSettingSilent)
    }

    /**
     * The log records every value the checks below test. The !! in the mute lookup means a null
     * chat throws here, before any check can run.
     */
    suspend fun fireNormalVoip(message: Message) {
        Logger.d(
            """
            fcm fireNormalVoip 
            AppStatusManager.invalidAppStatus[${AppStatusManager.isAppInvalid()}]
            inBackground[${AppStatusManager.isInBackground}]
            MainActivity.isMainActive[${MainActivity.isAlive}]
            message.chat[${message.chat}]
            message.sender[${message.sender}]
            mute[${SettingRepository.getConversationMute(message.chat!!)}]
        """.trimIndent()
        )
        // The numbered log messages 1 to 6 identify which check stopped the call, in the same
        // order as the checks in fireNormal.
        if (AppStatusManager.isAppInvalid()) {
            Logger.d("fcm fireNormalVoip 1 abnormal")
            return
        }
        if (!AppStatusManager.isInBackground) {
            Logger.d("fcm fireNormalVoip 2 abnormal")
            return
        }
        if (!MainActivity.isAlive) {
            Logger.d("fcm fireNormalVoip 3 abnormal")
            return
        }
        if (message.chat!! == AppConstants.selfUid) {
            Logger.d("fcm fireNormalVoip 4 abnormal")
            return
        }
        if (message.sender != null && message.sender == AppConstants.selfUid) {
            Logger.d("fcm fireNormalVoip 5 abnormal")
            return
        }

        if (SettingRepository.getConversationMute(message.chat!!)) {
            Logger.d("fcm fireNormalVoip 6 abnormal")
            return
        }
        Logger.d("fcm fireNormalVoip ready")

        val remoteViews = RemoteViews(
            WmApp.appContext.packageName,
            LayoutRes2.cus_push_voip_notification_small_banner_new
        )

        // The call type comes from stored state for the chat, and exactly one of the voice and
        // video icons is made visible.
        val isVideoCall = isVideoCall(message.chat)
        Logger.d("fcm fireNormalVoip isVideoCall[$isVideoCall]")
        remoteViews.setViewVisibility(
            ResourceIds.voice_icon, if (isVideoCall) {
                View.GONE
            } else {
                View.VISIBLE
            }
        )
        remoteViews.setViewVisibility(
            ResourceIds.video_icon, if (isVideoCall) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )

        remoteViews.setTextViewText(
            ResourceIds.desc, getStringOrEmpty(
                if (isVideoCall) {
                    StringResourceIds.NEW_VIDEO_CALL_NOTIFICATION
                } else {
                    StringResourceIds.NEW_VOICE_CALL_NOTIFICATION
                }
            )
        )
        // Unlike fireVoipPush, this intent also carries the caller's display name for
        // VoipActivity.
        val intent = Intent(WmApp.appContext, VoipActivity::class.java)
        intent.putExtra("intent_peer_id", message.chat)
        intent.putExtra(
            "intent_peer_name",
            RelationUtils.getContactDisplayName(message.senderContact)
        )
        intent.putExtra("intent_is_caller", false)
        intent.putExtra("intent_is_video_call", isVideoCall)
        intent.putExtra("intent_target_peer", message.chat)

        // Request code -1 is also used by the BootActivity intent, but PendingIntents with
        // different target components stay distinct.
        val pendingIntent = PendingIntent.getActivity(
            WmApp.appContext,
            -1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The call banner uses the "voip" channel and a custom layout under id -110. That is the
        // id cancelVoipNotification removes.
        AppServices.notificationBuilders.newBuilder(WmApp.appContext)
            .action { configureMuteIntent(pendingIntent, it) }
            .withChannel("voip")
            .custom { configureCustomView(remoteViews, it) }
            .show(-110)
    }

    /**
     * Shows a payment alert for a contact. Null data, a null contact or a muted contact produces
     * nothing.
     */
    suspend fun firePaymentPush(data: WmPushDecodedData?) {
        if (data == null) {
            return
        }
        val contact = data.contact ?: return
        if (SettingRepository.getConversationMute(contact)) {
            return
        }
        val isValidChat = contact > 0
        val isValidMsg = (data.timestamp ?: 0) > 0L && (data.msgCrc ?: 0) > 0L
        val logo = Glide.with(WmApp.appContext)
            .asBitmap()
            .load(DrawableIds.ic_logo)
            .submit()
            .get()
        // When the contact is the user's own id, the payment was made by the user. For example,
        // contact == selfUid picks the make-payment text, and any other id picks the
        // receive-payment text.
        val visibleTitle = if (contact != AppConstants.selfUid) {
            getStringOrEmpty(StringResourceIds.RECEIVE_PAYMENT_NOTIFICATION)
        } else {
            getStringOrEmpty(StringResourceIds.MAKE_PAYMENT_NOTIFICATION)
        }
        // A contact of 0 or below, or a missing timestamp or CRC, gets the generic alert that
        // opens BootActivity.
        if (!isValidChat || !isValidMsg) {
            val intentPendingLaunch = buildContentIntent()
            AppServices.notificationBuilders.newBuilder(WmApp.appContext)
                .action { configureLaunchIntent(intentPendingLaunch, it) }
                .content { configureAlertContent(logo, visibleTitle, it) }
                .show(-120)
            return
        }
        if (SettingRepository.getConversationMute(contact)) {
            return
        }
        val isUIMatch = WmApp.isNightModeSet || SettingRepository.isContactBindToNormalMode(contact)
        if (!isUIMatch) {
            return
        }
        // The avatar bytes are only checked for presence. The alert itself still shows the app
        // logo.
        val avatarBytes = fetchAvatarBytes(contact)
        val isValidAvatar = avatarBytes.hasNonNullBytes()

        if (!isValidAvatar) return

        val message = Message(contact)
        val intentPendingLaunch = buildContentIntent(message)

        AppServices.notificationBuilders.newBuilder(WmApp.appContext)
            .action { configureSilentIntent(intentPendingLaunch, it) }
            .content { configureAvatarContent(logo, visibleTitle, it) }
            .show(-120)
    }

    /**
     * The title is always the app name and the given string becomes the body text.
     */
    private fun configureAlertContent(
        icon: Bitmap,
        title: String,
        contentConfig: BasicContent
    ) {
        contentConfig.setLargeIcon(icon)
        contentConfig.setTitle(getStringOrEmpty(StringResourceIds.APP_NAME))
        contentConfig.setText(title)
    }

    /**
     * Produces the same layout as configureAlertContent: app name as title, the given text as body
     * and the given bitmap as large icon.
     */
    private fun configureAvatarContent(
        icon: Bitmap, title: String, contentConfig: BasicContent
    ) {
        contentConfig.setLargeIcon(icon)
        contentConfig.setTitle(getStringOrEmpty(StringResourceIds.APP_NAME))
        contentConfig.setText(title)
    }

    private fun configureSilentIntent(
        intentPendingSilent: PendingIntent?,
        actionConfig: NotificationActionBuilder
    ) {
        actionConfig.setIntent(intentPendingSilent)
        actionConfig.setSilent(LoginRepository.pushModeSettingSilent)
    }

    /**
     * Ongoing and silent-aware, used for the call banner built from an in-app message.
     */
    private fun configureMuteIntent(
        pendingIntentMute: PendingIntent?,
        actionConfig: NotificationActionBuilder
    ) {
        actionConfig.setIntent(pendingIntentMute)
        actionConfig.setOngoing(true)
        actionConfig.setSilent(LoginRepository.pushModeSettingSilent)
    }

    private fun configureCustomView(
        remoteViews: RemoteViews,
        contentConfig: RemoteViewsBuilder
    ) {
        contentConfig.setCustomView(remoteViews)
    }

    private fun configureContentIntent(
        intentPendingContent: PendingIntent?, builder: NotificationActionBuilder
    ) {
        builder.setIntent(intentPendingContent)
        builder.setSilent(LoginRepository.pushModeSettingSilent)
    }

    /**
     * Feed updates share one conversation under id -100. The earlier messages stored for -100 are
     * copied into a new list and the new message is appended last, so the history grows with each
     * update.
     */
    private fun configureSpaceStyle(
        notificationBuilder: NotificationBuilder,
        uMessage: NotificationCompat.MessagingStyle.Message,
        builder: Messaging
    ) {
        builder.setTitle(getStringOrEmpty(StringResourceIds.SPACE_NOTIFICATION))
        builder.setConversationTitle(getStringOrEmpty(StringResourceIds.SPACE_NOTIFICATION))
        val messages = notificationBuilder.getMessagesForChat(-100).toMutableList()
        messages.add(uMessage)
        builder.setMessages(messages)
    }

    /**
     * Each group chat keeps its own history, looked up by chat id, with the new message appended
     * at the end.
     */
    private fun configureGroupStyle(
        largeIcon: Bitmap,
        message: Message,
        notificationBuilder: NotificationBuilder,
        uMessage: NotificationCompat.MessagingStyle.Message,
        builder: Messaging
    ) {
        builder.setLargeIcon(largeIcon)
        // The title is the group name followed by the member count in brackets. For example, a
        // group named "Team" with 5 members gives "Team(5)".
        builder.setConversationTitle(
            RelationUtils.getContactDisplayName(message.groupContact)
                    + "(" + message.groupContact?.groupSize + ")"
        )
        val messages = notificationBuilder.getMessagesForChat(message.chat).toMutableList()
        messages.add(uMessage)
        builder.setMessages(messages)
    }

    /**
     * The space conversation is titled with the community contact's name. Its message history is
     * keyed by chat id, like group chats.
     */
    private fun configureConversationStyle(
        largeIcon: Bitmap,
        message: Message,
        notificationBuilder: NotificationBuilder,
        uMessage: NotificationCompat.MessagingStyle.Message,
        builder: Messaging
    ) {
        builder.setLargeIcon(largeIcon)
        builder.setConversationTitle(
            RelationUtils.getContactDisplayName(message.communityContact)
        )
        val messages = notificationBuilder.getMessagesForChat(message.chat).toMutableList()
        messages.add(uMessage)
        builder.setMessages(messages)
    }

    /**
     * Shows an incoming-call banner from a push. Unlike fireNormalVoip, it does not require
     * MainActivity to be alive.
     */
    suspend fun fireVoipPush(data: WmPushDecodedData?, isVideo: Boolean) {
        if (data == null) {
            return
        }
        val contact = data.contact ?: return
        // Only negative contacts are rejected here, so a contact id of 0 still reaches the checks
        // below.
        if (contact < 0) {
            return
        }
        if (!AppStatusManager.isInBackground) {
            return
        }

        if (contact == AppConstants.selfUid) {
            return
        }
        if (data.sender == AppConstants.selfUid) {
            return
        }

        if (SettingRepository.getConversationMute(contact)) {
            return
        }

        // This uses the same night-mode or normal-mode binding check as the push path. The call is
        // dropped if neither holds.
        if (!WmApp.isNightModeSet && !SettingRepository.isContactBindToNormalMode(contact)) {
            return
        }

        val remoteViews = RemoteViews(
            WmApp.appContext.packageName,
            LayoutRes2.cus_push_voip_notification_small_banner_new
        )
        // The push flag and the stored call type are combined, so either one being true shows the
        // video variant.
        val isVideoCall = isVideoCall(contact) || isVideo
        Logger.d("fcm fireFcmPushVoip isVideoCall[$isVideoCall]")
        remoteViews.setViewVisibility(
            ResourceIds.voice_icon, if (isVideoCall) {
                View.GONE
            } else {
                View.VISIBLE
            }
        )
        remoteViews.setViewVisibility(
            ResourceIds.video_icon, if (isVideoCall) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
        remoteViews.setTextViewText(
            ResourceIds.desc, getStringOrEmpty(
                if (isVideoCall) {
                    StringResourceIds.NEW_VIDEO_CALL_NOTIFICATION
                } else {
                    StringResourceIds.NEW_VOICE_CALL_NOTIFICATION
                }
            )
        )
        val intent = Intent(WmApp.appContext, VoipActivity::class.java)
        intent.putExtra("intent_peer_id", contact)
        intent.putExtra("intent_is_video_call", isVideoCall)
        intent.putExtra("intent_is_caller", false)
        intent.putExtra("intent_target_peer", contact)


        // The pending intent shares request code -1 with the launch intent, and
        // FLAG_UPDATE_CURRENT replaces the extras each time a call arrives.
        val pendingIntentOngoing = PendingIntent.getActivity(
            WmApp.appContext,
            -1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        AppServices.notificationBuilders.newBuilder(WmApp.appContext)
            .action { configureOngoingIntent(pendingIntentOngoing, it) }
            .withChannel("voip")
            .custom { configureVoipView(remoteViews, it) }
            .show(-110)
    }

    private fun configureVoipView(
        remoteViews: RemoteViews,
        action: RemoteViewsBuilder
    ) {
        action.setCustomView(remoteViews)
    }

    /**
     * Shows feed activity in the single -100 conversation. It requires a chat and feed data, the
     * app valid and in the background, and MainActivity alive.
     */
    suspend fun fireFeed(message: Message, data: FeedNotificationData?) {
        val chat = message.chat

        if (chat == null || data == null) {
            return
        }


        if (AppStatusManager.isAppInvalid()) return
        if (!AppStatusManager.isInBackground) return
        if (!MainActivity.isAlive) return

        if (chat == AppConstants.selfUid) return
        // When the community relationship does not count as a community contact, the user must be
        // following the chat. Otherwise the update is dropped.
        if (!isCommunityContact(message.communityContact?.relationship)) {
            if (!UniverseCommunityRepository.isFollowing(chat)) {
                return
            }
        }
        if (SettingRepository.getConversationMute(chat)) {
            return
        }

        // When the community owner's greeting shares a prefix with the message greeting, the
        // message is treated as coming from the owner. The space's name and avatar are then shown
        // instead of the sender's.
        val isOwner = message.communityContact?.ownerGreeting.hasSameGreetingPrefix(
            message.greeting
        )

        val name: String
        val icon: Bitmap
        if (isOwner) {
            name = RelationUtils.getContactDisplayName(message.communityContact)

            val avatarBytes = fetchAvatarBytes(chat)
            // A missing avatar ends the call here, so the fallback below only replaces avatars
            // that are present but small or generated.
            if (!avatarBytes.hasNonNullBytes()) return
            // Small or generated avatars fall back to the default space icon
            icon = if (avatarBytes.hasNonNullBytes() && avatarBytes!!.size >= 1000 &&
                !NativeClassHolder.instance.osnMediaIsDefaultGenerated(
                    avatarBytes
                )
            ) {
                Glide.with(WmApp.appContext).asBitmap().load(avatarBytes).circleCrop()
                    .submit(dpToPx(48), dpToPx(48)).get()
            } else {
                Glide.with(WmApp.appContext).asBitmap().load(DrawableIds.ic_item_space_default).circleCrop()
                    .submit(dpToPx(48), dpToPx(48)).get()
            }

        } else if (RelationUtils.isNewContacts(
                message.senderContact?.relationship
            )
        ) {
            name = RelationUtils.getContactDisplayName(message.senderContact)

            // For senders who are new contacts, the icon comes from the greeting rather than from
            // a stored avatar, and a missing greeting image drops the update.
            val bytes = fetchGreetingBytes(message.greeting ?: "")
            if (!bytes.hasNonNullBytes()) return
            icon = Glide.with(WmApp.appContext).asBitmap().load(bytes).circleCrop().submit().get()

        } else {
            name = RelationUtils.getContactDisplayName(message.senderContact)
            // Without a sender contact the avatar is looked up for -1, and the check on the next
            // line returns if no bytes come back.
            val avatarBytes = fetchAvatarBytes(message.senderContact?.peerId ?: -1)
            if (!avatarBytes.hasNonNullBytes()) return
            icon = Glide.with(WmApp.appContext).asBitmap().load(avatarBytes).circleCrop().submit().get()
        }

        val intentPendingContent = buildContentIntent(message)

        // The person carries the chosen name and icon. The style shows these beside the feed text.
        val uMessage = NotificationCompat.MessagingStyle.Message(
            data.feedNotificationText(),
            message.timestampOrCurrent(),
            Person.Builder().setName(name).setIcon(IconCompat.createWithBitmap(icon)).setImportant(true)
                .build()
        )

        // The same builder instance is passed into configureSpaceStyle, so it can read back the
        // messages already stored for -100.
        val notificationBuilder = AppServices.notificationBuilders.newBuilder(WmApp.appContext)
        notificationBuilder.action { configureContentIntent(intentPendingContent, it) }
            .messaging { configureSpaceStyle(notificationBuilder, uMessage, it) }
            .show(-100)
    }

    /**
     * Posts a group message. Both the chat and the sender must be present, and both the group
     * avatar and the sender avatar must load.
     */
    suspend fun fireGroup(message: Message) {
        if (message.chat == null) {
            return
        }
        if (message.sender == null) {
            return
        }
        if (AppStatusManager.isAppInvalid()) return
        if (!AppStatusManager.isInBackground) return
        if (!MainActivity.isAlive) return

        if (message.chat == AppConstants.selfUid) return

        if (message.sender != null && message.sender == AppConstants.selfUid) return

        if (0 == message.getMessageSummary().length) return

        if (SettingRepository.getConversationMute(message.chat!!)) return

        // The group avatar becomes the large icon with rounded corners, and the sender avatar
        // becomes the person's circular icon.
        val byteChatIcon = fetchAvatarBytes(message.chat!!)
        val byteFriendIcon = fetchAvatarBytes(message.sender!!)

        if (!byteChatIcon.hasNonNullBytes() || !byteFriendIcon.hasNonNullBytes()) {
            return
        }
        val icon: Bitmap = Glide.with(WmApp.appContext).asBitmap()
            .load(byteChatIcon)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(avatarCornerRadius())))
            .submit().get()

        val friendIcon: Bitmap =
            Glide.with(WmApp.appContext).asBitmap().load(byteFriendIcon).circleCrop().submit().get()

        val uMessage = NotificationCompat.MessagingStyle.Message(
            message.getMessageSummary(),
            message.timestampOrCurrent(),
            Person.Builder().setName(RelationUtils.getContactDisplayName(message.senderContact))
                .setIcon(IconCompat.createWithBitmap(friendIcon)).setImportant(true).build()
        )
        val intentPendingTap = buildContentIntent(message)

        val notificationBuilder = AppServices.notificationBuilders.newBuilder(WmApp.appContext)
        notificationBuilder
            .action { configureTapIntent(intentPendingTap, it) }
            .messaging { configureGroupStyle(icon, message, notificationBuilder, uMessage, it) }
            .show(message.chat)
    }

    /**
     * Posts a space message. The sender's greeting image is required, while the space avatar may
     * fall back to a default.
     */
    suspend fun fireSpace(message: Message) {
        if (message.chat == null) {
            return
        }
        if (AppStatusManager.isAppInvalid()) return
        if (!AppStatusManager.isInBackground) return
        if (!MainActivity.isAlive) return

        if (message.chat!! == AppConstants.selfUid) return

        // Hidden messages are filtered out before any icon is loaded.
        if (isHiddenMessage(message)) return

        if (0 == message.getMessageSummary().length) return

        if (SettingRepository.getConversationMute(message.chat!!)) return

        val byteSpaceIcon = fetchAvatarBytes(message.chat!!)
        // A missing greeting becomes an empty string before the lookup.
        val byteSenderIcon = fetchGreetingBytes(message.greeting ?: "")

        if (!byteSenderIcon.hasNonNullBytes()) {
            return
        }
        val senderIcon: Bitmap =
            Glide.with(WmApp.appContext).asBitmap().load(byteSenderIcon).circleCrop().submit().get()

        // Small or generated avatars fall back to the default space icon
        val spaceIcon: Bitmap = if (byteSpaceIcon.hasNonNullBytes() && byteSpaceIcon!!.size >= 1000 &&
            !NativeClassHolder.instance.osnMediaIsDefaultGenerated(byteSpaceIcon)
        ) {
            // Both branches produce a 48dp bitmap with 8dp rounded corners, so the large icon
            // looks the same whether the space avatar or the default is used.
            Glide.with(WmApp.appContext).asBitmap()
                .apply(RequestOptions.bitmapTransform(RoundedCorners(dpToPx(8))))
                .load(byteSpaceIcon)
                .submit(dpToPx(48), dpToPx(48)).get()
        } else {
            Glide.with(WmApp.appContext).asBitmap()
                .apply(RequestOptions.bitmapTransform(RoundedCorners(dpToPx(8))))
                .load(DrawableIds.ic_item_space_default)
                .submit(dpToPx(48), dpToPx(48)).get()
        }

        val intentPendingTap = buildContentIntent(message)

        val uMessage = NotificationCompat.MessagingStyle.Message(
            message.getMessageSummary(),
            message.timestampOrCurrent(),
            Person.Builder().setName(RelationUtils.getContactDisplayName(message.senderContact))
                .setIcon(IconCompat.createWithBitmap(senderIcon)).setImportant(true).build()
        )

        val notificationBuilder = AppServices.notificationBuilders.newBuilder(WmApp.appContext)
        notificationBuilder
            .action { configureTapIntent(intentPendingTap, it) }
            .messaging { configureConversationStyle(spaceIcon, message, notificationBuilder, uMessage, it) }
            .show(message.chat)
    }

    /**
     * Passes zero and null to the vendor helper, then asks the builder to clear all the
     * notifications it has posted.
     */
    fun clearNotifications() {
        VendorNotificationHelper.create().showNotification(0, null)
        AppServices.notificationBuilders.newBuilder(WmApp.appContext).clearAll()
    }

    /**
     * Removes the call banner posted under -110 by either call path.
     */
    fun cancelVoipNotification() {
        val notificationManager = NotificationManagerCompat.from(WmApp.appContext)
        notificationManager.cancel(-110)
    }

    /**
     * Delegates to the builder registry, which may return null for an id it cannot build.
     */
    fun createNotification(notificationId: Int): Notification? {
        return AppServices.notificationBuilders.buildNotification(notificationId)
    }
}
