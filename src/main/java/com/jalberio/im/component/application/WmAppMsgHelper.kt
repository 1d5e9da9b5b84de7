/*
 * Turns raw incoming message bytes into a Message and keeps only those whose app field matches one
 * of three known app values. It then routes each one by kind to a handler for calls, the "Alritix"
 * peer chat, greetings, spaces, feeds, groups or ordinary chats. Handlers raise notifications
 * through NotificationHelper, pass the message to MessageFlowHub and announce it on LiveEventBus
 * with a zero delay. Work runs in coroutines on WmApp.appScope, on IO for parsing and on Main for
 * call handling; each coroutine first returns if AppStatusManager reports the process killed, and
 * it logs any exception instead of rethrowing it. Several paths also stop early when
 * LoginRepository.isLogin or WmApp.isDesoInitialized is false.
 */
package com.jalberio.im.component.application

import logging.Logger
import app.voip.VoipHeartbeat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.notification.NotificationHelper
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isFeed
import com.jalberio.im.component.utils.extension.isGreeting
import com.jalberio.im.component.utils.extension.isGroup
import com.jalberio.im.component.utils.extension.isSpace
import com.jalberio.im.component.utils.extension.isVideoCall
import com.jalberio.im.component.utils.extension.isWebRtc
import com.jalberio.im.component.utils.extension.isAlritixPeer
import com.jalberio.im.component.voip.view.VoipActivity
import com.jalberio.im.component.voip.floating.VoipService
import android.content.Intent
import com.jalberio.sdk.deso.OsnMessageReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.AppConstants
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NotificationChannels
import unnamed.LoginRepository

class WmAppMsgHelper : OsnMessageReceiver {

    /**
     * Accepts a message only when its app field equals one of the three ChatParams app values; a
     * null message or any other app is rejected, and dispatchNewMessage then drops it without
     * logging.
     */
    private fun isTargetApp(message: Message?): Boolean {
        return when {
            message == null -> false
            message.app == ChatParams.APP_PRIMARY -> true
            message.app == ChatParams.APP_SECONDARY -> true
            message.app == ChatParams.APP_TERTIARY -> true
            else -> false
        }
    }

    /**
     * Does nothing until the Deso layer is initialized; otherwise it shows a space notification,
     * forwards the message through MessageFlowHub.sendMessage and posts 0L on the unread space and
     * notification event.
     */
    private suspend fun dispatchToSpace(message: Message) {
        if (!WmApp.isDesoInitialized) {
            return
        }
        NotificationHelper.fireSpace(message)
        MessageFlowHub.sendMessage(message)
        0L.run { LiveEventBus.get("event_unread_space_and_noti_message", Long::class.javaObjectType).postDelay(this, 0L) }
    }

    /**
     * Runs on IO and yields null when the process is killed or a step throws, and Unit in every
     * other case, including the early exits for a logged-out user or an uninitialized Deso layer;
     * the caller ignores this result.
     */
    private suspend fun dispatchToFeed(message: Message) = withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }
        try {
            val isLogin = LoginRepository.isLogin
            if (!isLogin) {
                return@withContext Unit
            }
            if (!WmApp.isDesoInitialized) {
                return@withContext Unit
            }
            val repository = UniverseCommunityRepository
            // The feed message is fetched before the skip check, so a FEED_SKIP message still goes
            // through the repository but gets no notification and no events.
            repository.fetchFeedMessage(message)
            if (message.action == ChatConstants.FEED_SKIP) {
                return@withContext Unit
            }
            // For a quote, the quoted feed is looked up by chat, quote timestamp, CRC and sender
            // uid, its like status is loaded, and the result is attached to the quote so later
            // consumers see the quoted post.
            if (message.action == ChatConstants.FEED_QUOTE) {
                val feed = repository.feedSearchHistoryByQuote(
                    message.chat,
                    message.content?.quote?.timestamp,
                    message.content?.quote?.msgCrc,
                    message.content?.quote?.senderUid
                )
                repository.loadFeedLikeStatus(feed)
                message.content?.quote?.quotedMessage = feed
            }
            val data = repository.fetchNotificationByMsg(message)
            NotificationHelper.fireFeed(message, data)
            // Posts the new feed notification event only when the notification is newer than the
            // last read time; for example, with last read 1000 and a notification timestamp of
            // 1500 the event posts, while a null notification counts as 0 and posts nothing unless
            // the last read time is below 0.
            if (repository.getLastReadTime() < (data?.timestamp ?: 0L)) {
                true.run { LiveEventBus.get("event_new_feed_notification", Boolean::class.javaObjectType).postDelay(this, 0L) }
            }
            MessageFlowHub.sendMessage(message)
            message.run { LiveEventBus.get("event_new_feed_message", Message::class.java).postDelay(this, 0L) }
            Unit
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            null
        }
    }

    /**
     * Greetings get no notification and no MessageFlowHub delivery; this event is their only
     * effect.
     */
    private fun postGreetingMessage(message: Message) {
        message.run { LiveEventBus.get("event_new_greeting_message", Message::class.java).postDelay(this, 0L) }
    }

    /**
     * Group messages go to MessageFlowHub as system messages, after the notification and the
     * per-action group events.
     */
    private suspend fun dispatchToGroup(message: Message) {
        NotificationHelper.fireGroup(message)
        postGroupActionEvent(message)
        MessageFlowHub.sendSystem(message)
    }

    private suspend fun dispatchToNormal(message: Message) {
        NotificationHelper.fireNormal(message)
        MessageFlowHub.sendSystem(message)
    }

    /**
     * Public so other code can raise the same group events. Every action other than -1 posts the
     * chat id on the catch-all group event, and the listed actions also post on their own event. A
     * null message has a null action, which is not -1, so it still posts null on the catch-all
     * event and nothing else.
     */
    fun postGroupActionEvent(message: Message?) {
        if (message?.action != -1) {
            message?.chat.run { LiveEventBus.get("event_chats_action_tiny_group_any", Int::class.javaObjectType).postDelay(this, 0L) }
        }
        when (message?.action) {
            ChatConstants.GROUP_CREATE -> message?.chat.run { LiveEventBus.get("event_chats_action_tiny_group_create", Int::class.javaObjectType).postDelay(this, 0L) }
            ChatConstants.GROUP_DISMISS -> message?.chat.run { LiveEventBus.get("event_chats_action_tiny_group_dismiss", Int::class.javaObjectType).postDelay(this, 0L) }
            ChatConstants.PROFILE_CHANGE -> message?.chat.run { LiveEventBus.get("event_chats_action_tiny_profile_change", Int::class.javaObjectType).postDelay(this, 0L) }
            ChatConstants.GROUP_ADD -> message?.chat.run { LiveEventBus.get("event_chats_action_tiny_group_add", Int::class.javaObjectType).postDelay(this, 0L) }
            ChatConstants.GROUP_REMOVE -> message?.chat.run { LiveEventBus.get("event_chats_action_tiny_group_remove", Int::class.javaObjectType).postDelay(this, 0L) }
            ChatConstants.GROUP_LEAVE -> message?.chat.run { LiveEventBus.get("event_chats_action_tiny_group_leave", Int::class.javaObjectType).postDelay(this, 0L) }
            else -> {}
        }
    }

    /**
     * Returns without waiting: the login and system-sender checks run in the caller, and the call
     * handling itself runs in a new Main coroutine because it starts activities and services.
     */
    private suspend fun dispatchToWebRtc(message: Message) {
        if (!LoginRepository.isLogin) {
            return
        }
        if (message.sender == AppConstants.SYSTEM_SENDER) {
            return
        }
        WmApp.appScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // A null chat makes the !! uses throw; the catch below logs it and the message is
                // dropped.
                when (message.action) {
                    NotificationChannels.WEBRTC_OFFER, NotificationChannels.WEBRTC_OFFER_ALT -> {
                        Logger.debug("voip heart beat state: receive deso msg action[osne_webrtc_action_offer]")
                        // An offer from someone who is not a contact is refused at once by
                        // rejecting, closing and cleaning the call, in that order.
                        if (!RelationUtils.isContact(message.senderContact?.relationship)) {
                            Logger.debug("voip auto reject relationship abnormal, entity[${message.chat!!}] name[${RelationUtils.getContactDisplayName(message.senderContact)}]")
                            VoipHeartbeat.rejectWebrtc(message.chat!!)
                            VoipHeartbeat.closeWebrtc(message.chat!!)
                            VoipHeartbeat.cleanWebrtc(message.chat!!)
                        } else {
                            // When the call screen is already on top, an offer from the peer on
                            // screen posts that peer's id on the auto-decline event, and an offer
                            // from any other peer is refused like a non-contact. In both cases
                            // return@launch ends the whole coroutine, so no new call screen or
                            // service is started.
                            AppStatusManager.getTopActivity()?.apply {
                                if (this is VoipActivity) {
                                    if (targetPeer == message.chat!!) {
                                        Logger.debug("voip auto reject entity[${message.chat!!}] name[${RelationUtils.getContactDisplayName(message.senderContact)}]")
                                        val id = message.chat!!
                                        LiveEventBus.get("event_auto_decline", Int::class.javaObjectType).postDelay(id, 0L)
                                    } else {
                                        Logger.debug("voip auto reject cross call, entity[${message.chat!!}] name[${RelationUtils.getContactDisplayName(message.senderContact)}]")
                                        VoipHeartbeat.rejectWebrtc(message.chat!!)
                                        VoipHeartbeat.closeWebrtc(message.chat!!)
                                        VoipHeartbeat.cleanWebrtc(message.chat!!)
                                    }
                                    return@launch
                                }
                            }
                            // Other media playback is asked to stop before the incoming call is
                            // shown.
                            true.run {
                                LiveEventBus.get("event_stop_all_media", Boolean::class.javaObjectType).postDelay(this, 0L)
                            }
                            // In the background, this branch starts the timer and the floating
                            // VoipService with the peer id and name; in the foreground, it opens
                            // VoipActivity as the callee on the top activity, with the video flag
                            // taken from isVideoCall on the chat.
                            if (AppStatusManager.isInBackground) {
                                Logger.info("voip in background entity[${message.chat!!}] name[${RelationUtils.getContactDisplayName(message.senderContact)}]")
                                WmAppDesoInitHelper.startVoipBgTimer(message.chat, RelationUtils.getContactDisplayName(message.senderContact))
                                WmApp.appContext.startService(Intent(WmApp.appContext, VoipService::class.java)
                                    .putExtra("intent_entity_id", message.chat!!)
                                    .putExtra("intent_peer_name", RelationUtils.getContactDisplayName(message.senderContact)))
                            } else {
                                Logger.info("voip in foreground offer received entity[${message.chat!!}] name[${RelationUtils.getContactDisplayName(message.senderContact)}]")
                                VoipActivity.startAsCallee(AppStatusManager.getTopActivity(), message.chat!!, isVideoCall(message.chat!!))
                            }
                        }
                    }
                    NotificationChannels.WEBRTC_ANSWER -> {
                        val msg = "received answer action:${NotificationChannels.WEBRTC_ANSWER}"
                        msg.run { LiveEventBus.get("event_voip_log", String::class.java).postDelay(this, 0L) }
                        true.run { LiveEventBus.get("event_answer_query_ready", Boolean::class.javaObjectType).postDelay(this, 0L) }
                    }
                    NotificationChannels.WEBRTC_REJECT -> {
                        Logger.debug("voip heart beat state: receive deso msg action[osne_webrtc_action_reject]")
                        // Only a reject whose extension says "busy" posts an event; any other
                        // reject is only logged.
                        val rj = message.content?.dataComplexRaw?.desoRtcJsonData?.ext
                        if (rj?.reject == "busy") {
                            message.chat.run { LiveEventBus.get("event_peer_connection_busy", Int::class.javaObjectType).postDelay(this, 0L) }
                        }
                    }
                    NotificationChannels.WEBRTC_CLOSE -> {
                        Logger.debug("voip heart beat state: receive deso msg action[osne_webrtc_action_close]")
                        val rj = message.content?.dataComplexRaw?.desoRtcJsonData?.ext
                        // A close with answerByOtherDevice set tells listeners the call was taken
                        // elsewhere; any other close posts the chat id as a regular close. Both
                        // cases then cancel the call notification.
                        if (rj?.answerByOtherDevice == true) {
                            true.run { LiveEventBus.get("event_peer_connection_answer_by_other_device", Boolean::class.javaObjectType).postDelay(this, 0L) }
                        } else {
                            message.chat.run { LiveEventBus.get("event_voip_regular_closed_deso", Int::class.javaObjectType).postDelay(this, 0L) }
                        }
                        NotificationHelper.cancelVoipNotification()
                    }
                    NotificationChannels.WEBRTC_FAIL -> {
                        Logger.debug("voip heart beat state: receive deso msg action[osne_webrtc_action_fail]")
                    }
                    else -> {
                        // Actions not listed above are handed on whole as a generic WebRTC message
                        // event.
                        Logger.debug("voip heart beat state: receive deso msg action[others]")
                        message.run { LiveEventBus.get("event_new_webrtc_message", Message::class.java).postDelay(this, 0L) }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Entry point from the SDK: bytes that fail hasNonNullBytes are dropped, and the rest are
     * converted to a string and handed to dispatchNewMessage.
     */
    override fun onMessage(entityId: Int, bytes: ByteArray) {
        if (!bytes.hasNonNullBytes()) {
            return
        }
        dispatchNewMessage(entityId, bytes.bytesToString())
    }

    /**
     * Public so a JSON string can be injected directly; entity id -99 only changes the log line to
     * mark it as manual input. Parsing and routing happen on IO in the app scope, so this returns
     * at once.
     */
    fun dispatchNewMessage(entityId: Int, json: String) {
        WmApp.appScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                if (entityId == -99) {
                    Logger.info("new message from manually json:$json")
                } else {
                    Logger.info("new message from deso json:$json")
                }
                val message = MessageRepository.parseSingleMessage(json)
                if (!isTargetApp(message)) {
                    return@launch
                }
                // isTargetApp already rejects null, but the compiler cannot see that through the
                // call, so this check is what lets message be used as non-null below.
                if (message == null) {
                    return@launch
                }
                when {
                    // The order of this when decides routing: a message that matches several
                    // checks goes only to the first, so WebRTC wins over the nearby chat, greeting,
                    // space, feed and group, and anything unmatched goes to the normal path.
                    message.isWebRtc() -> dispatchToWebRtc(message)
                    isAlritixPeer(message.chat) -> onMessageAlritix(message)
                    message.isGreeting() -> postGreetingMessage(message)
                    // the route marks where the message is from and its conversation, as notifications and chat screens read them
                    message.isSpace() -> dispatchToSpace(message.apply { fromSpace = true; communityContact = ConnectionRepository.fetchContactInfo(chat) })
                    // Feed messages are only flagged here; unlike the space and group routes, no
                    // contact is looked up.
                    message.isFeed() -> dispatchToFeed(message.apply { fromFeed = true })
                    message.isGroup() -> dispatchToGroup(message.apply { fromGroup = true; groupContact = ConnectionRepository.fetchContactInfo(chat) })
                    else -> dispatchToNormal(message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Like the space path, this needs the Deso layer initialized and uses the space notification,
     * but it forwards through MessageFlowHub.sendChat instead of sendMessage.
     */
    private suspend fun dispatchToAlritix(message: Message) {
        if (!WmApp.isDesoInitialized) {
            return
        }
        NotificationHelper.fireSpace(message)
        MessageFlowHub.sendChat(message)
    }

    /**
     * Although suspend, it only launches a new IO coroutine and returns, so the routing branch in
     * dispatchNewMessage does not wait for delivery; errors are logged inside that coroutine.
     */
    suspend fun onMessageAlritix(msg: Message) {
        WmApp.appScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                dispatchToAlritix(msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }
}
