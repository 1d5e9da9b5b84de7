/*
 * Builds and keeps in sync the chat screen of a ChatActivity, writing straight into the activity's
 * fields rather than holding its own copy of the conversation state. coldFire runs the first setup
 * in a fixed order: intent extras, content view, helper objects, title and adapter, click wiring,
 * event-bus subscriptions, LiveData observers, then the first page of messages and the user-state
 * flow. hotFire reuses the same activity when a new intent names a different peer, so peerId,
 * isGroupConversation and isSpaceConversation are shared state that nearly every handler reads. As
 * a lifecycle observer it marks messages read on pause and cancels its coroutines and timer on
 * destroy.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.model.getMoreMessage
import logging.Logger
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.chat.model.ChatListRepository
import com.jalberio.im.component.commonui.badge.WmBadgeView
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.image.viewer.FullScreenImageViewerDialogFragment
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.MessageTextDetailDialog
import com.jalberio.im.component.message.event.EventChatBoolean
import com.jalberio.im.component.message.event.EventChatString
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.qr.AccountMigrateActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileShareUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.*
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.isBitcoinAddress
import com.jalberio.im.component.utils.extension.isEthereumAddress
import com.jalberio.im.component.utils.extension.parseAddressAndAmount
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.getDisplayName
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import com.jalberio.wallet.model.BpTransDetail
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import unnamed.LoginRepository
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import Peers.AppConstants

/**
 * Building an instance registers it on the activity's lifecycle. So there should be one instance
 * per activity, and it receives lifecycle events for as long as that activity lives.
 */
class ChatInitHelper(val activity: ChatActivity) : LifecycleEventObserver {

    /**
     * Holds the last visible adapter position and that row's pixel top. (-1, -1) means nothing has
     * been saved.
     */
    private var positionOffsetPair: Pair<Int, Int> = Pair(-1, -1)

    /**
     * Set when the helper is built. Log lines subtract it to show how long the initial fetch and
     * the first contact result took.
     */
    var timestampInit: Long = System.currentTimeMillis()

    /**
     * Runs 1000 ms with 100 ms ticks. Each tick keeps throttleCapture true and onFinish clears it,
     * so photo-capture events are ignored for about a second after one is accepted. Example: an
     * event at 0 ms starts the timer, a second event at 400 ms sees true and is dropped, and one
     * at 1100 ms is accepted.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(1000, 100) {
        override fun onTick(millisUntilFinished: Long) {
            throttleCapture = true
            Logger.d("WmCamera countDownTimer onTick[millisUntilFinished] throttleCapture is true")
        }

        override fun onFinish() {
            throttleCapture = false
            Logger.d("WmCamera countDownTimer onFinish throttleCapture is false")
        }
    }

    /**
     * The photo handler also sets this itself before starting the timer. That drops a second event
     * that arrives before the first tick.
     */
    var throttleCapture = false

    private var newMessageDebounceTask: Job? = null

    /**
     * The running collection of the user-state flow. handleDbFlow cancels it before starting
     * another, so at most one collector runs.
     */
    private var dbFlowJob: Job? = null

    init {
        // Registering here means later lifecycle events reach onStateChanged, including
        // ON_DESTROY, which tears down jobs via readyToDestroy.
        activity.lifecycle.addObserver(this)
    }

    //~ 冷启动初始化操作
    //~ 不要在 下面方法 加入「非」初始化操作
    fun coldFire() {
        // Must run first, because every later step reads peerId and the group and space flags that
        // this fills in from the intent.
        handleIntent()
        handleInit()
        // Helpers must exist before handleAdapter wires clickHelper and scrollHelper, and before
        // any event handler calls them.
        handleHelper()
        // Creates activity.adapter. handleAdapter reads it next, so these two calls cannot swap.
        handleView()
        handleAdjustPanHelper()
        handleAdapter()
        handleEvent()
        // Registers the LiveData observers before it issues the first contact fetch, so that
        // fetch's result is handled.
        handleViewModel()
        // 冷启动和热启动都需要 handle mlt bubble init
        handleMltBubbleInit()
        // Loads the first page of messages. The DB flow and sticker loads follow and depend only
        // on peerId.
        handleInitialMessages()
        handleDbFlow(activity.peerId)
        handleSticker()
    }

    private fun handleIntent() {
        // Missing extras fall back to defaults: false for flags, -1 for both peer ids and an empty
        // name. A display name that is absent falls back to contactName.
        activity.fromGreeting =
            activity.intent.getBooleanExtra("intent_from_greeting", false)
        activity.intentFromRoute =
            activity.intent.getBooleanExtra("intent_from_route", false)
        activity.fromPeerId =
            activity.intent.getIntExtra("intent_peer_last_conversation", -1)
        activity.peerId = activity.intent.getIntExtra("intent_peer_id", -1)
        activity.contactName = activity.intent.getStringExtra("intent_peer_name") ?: ""
        activity.contactDisplayName =
            activity.intent.getStringExtra("intent_peer_display_name")
                ?: activity.contactName!!
        // After process death, opening from a notification also launches BootActivity. The rest of
        // this method still runs and fills in the fields.
        if (activity.intent.getBooleanExtra("intent_from_notification", false) && AppStatusManager.isProcessKilled()) {
            BootActivity.launch(activity)
        }
        activity.isGroupConversation =
            activity.intent.getBooleanExtra("intent_peer_is_group", false)
        // When the intent does not say whether this is a community chat, the gender field of the
        // cached contact for peerId decides it.
        activity.isSpaceConversation = activity.intent.getBooleanExtra(
            "intent_peer_is_community",
            ConnectionRepository.cacheContacts[activity.peerId]?.gender.isCommunityType()
        )
        activity.backPressedToMain = activity.intent
            .getBooleanExtra("intent_back_pressed_to_main", false)
        activity.fromCommunityCreate = activity.intent
            .getBooleanExtra("intent_from_community_create", false)
    }

    private fun handleHelper() {
        // Community peers switch on alritix before any helper is built. Each coldFire then
        // replaces every helper with a new instance bound to this activity.
        if (activity.peerId.isCommunityPeer()) setAlritixEnabled(true)
        activity.bgHelper = ChatBgHelper(activity)
        activity.popHelper = ChatPopHelper(activity)
        activity.audioHelper = ChatAudioHelper(activity)
        activity.keyboardHelper = ChatKeyboardHelper(activity)
        activity.clickHelper = ChatClickHelper(activity)
        activity.scrollHelper = ChatScrollHelper(activity)
        activity.fileHelper = ChatFileHelper(activity)
        activity.quoteHelper = ChatQuoteHelper(activity)
        activity.linkPreviewHelper = ChatLinkPreviewHelper(activity)
        activity.mltBubbleHelper = ChatMltBubbleHelper(activity)
        activity.hvsBubbleHelper = ChatHvsBubbleHelper(activity)
        activity.communityHelper = ChatSpaceCommunityHelper(activity)
        activity.flowHelper = ChatFlowHelper(activity)
        activity.statusHelper = ChatStatusHelper(activity)
        activity.payHelper = ChatPayHelper(activity)
        activity.countdownHelper = ChatCountdownHelper(activity)
    }

    private fun handleInit() {
        activity.setContentView(activity.binding.root)
    }

    private fun handleAdapter() {
        // Click wiring is skipped while AppStatusManager reports the process was killed, so the
        // list gets no adapter in that case.
        if (AppStatusManager.isProcessKilled()) return
        // Every registration passes the same clickHelper. A new clickable child view needs both a
        // registration here and handling in that helper.
        activity.adapter.also { messageAdapter ->
            messageAdapter.onMessageClickListener = activity.clickHelper
            messageAdapter.registerViewClickListener(
                ResourceIds.msg_list_item_avatar,
                activity.clickHelper
            )
            // Long-pressing an avatar is wired only in group and space chats. One-to-one chats
            // register only the avatar tap.
            if (activity.isSpaceConversation || activity.isGroupConversation) {
                messageAdapter.registerViewLongClickListener(
                    ResourceIds.msg_list_item_avatar,
                    activity.clickHelper
                )
            }
            // bubble
            messageAdapter.registerViewClickListener(
                ResourceIds.cv_msg_list_left_item_bubble,
                activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.cv_msg_list_right_item_bubble,
                activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.view_msg_list_item_check,
                activity.clickHelper
            )
            // file
            messageAdapter.registerViewClickListener(
                ResourceIds.dp_msg_list_item_progress_container,
                activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.dp_msg_list_item_progress,
                activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.view_msg_list_item_file_container,
                activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_file_container,
                activity.clickHelper
            )
            // image
            messageAdapter.registerViewClickListener(
                ResourceIds.view_msg_list_item_image_mlt_container,
                activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_image_mlt_container,
                activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.iv_msg_list_left_item_image,
                activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.iv_msg_list_left_item_image,
                activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.iv_msg_right_item_image,
                activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.iv_msg_right_item_image,
                activity.clickHelper
            )
            // sticker
            messageAdapter.registerViewClickListener(
                ResourceIds.iv_msg_list_left_item_sticker_image,
                activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.iv_msg_right_item_sticker_image,
                activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.iv_msg_list_left_item_sticker_image,
                activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.iv_msg_right_item_sticker_image,
                activity.clickHelper
            )
            // subsampling
            messageAdapter.registerViewClickListener(
                ResourceIds.iv_msg_list_left_item_image_subsampling,
                activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.iv_msg_list_left_item_image_subsampling,
                activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.iv_msg_right_item_image_subsampling,
                activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.iv_msg_right_item_image_subsampling,
                activity.clickHelper
            )
            // music
            messageAdapter.registerViewClickListener(
                ResourceIds.view_msg_list_item_music_container, activity.clickHelper
            )
            // quote
            messageAdapter.registerViewClickListener(
                ResourceIds.cus_msg_list_left_item_quote, activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.cus_msg_list_right_item_quote, activity.clickHelper
            )
            // long click quote
            messageAdapter.registerViewLongClickListener(
                ResourceIds.cus_msg_list_left_item_quote, activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.cus_msg_list_right_item_quote, activity.clickHelper
            )

            // music
            messageAdapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_music_container, activity.clickHelper
            )
            // video
            messageAdapter.registerViewClickListener(
                ResourceIds.view_msg_list_item_video_cover_container, activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_video_cover_container, activity.clickHelper
            )
            // episode
            messageAdapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_episode_cover_container, activity.clickHelper
            )
            // bubble
            messageAdapter.registerViewLongClickListener(
                ResourceIds.cv_msg_list_left_item_bubble, activity.clickHelper
            )
            messageAdapter.registerViewLongClickListener(
                ResourceIds.cv_msg_list_right_item_bubble, activity.clickHelper
            )
            // link
            messageAdapter.registerViewLongClickListener(
                ResourceIds.link_preview, activity.clickHelper
            )
            // universe link
            messageAdapter.registerViewClickListener(
                ResourceIds.iv_msg_univ_link_share_view_button, activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.count_down_time_container, activity.clickHelper
            )
            messageAdapter.registerViewClickListener(
                ResourceIds.view_msg_list_item_episode_cover_container, activity.clickHelper
            )
            // The adapter is attached only after all listeners are registered, and pull-to-refresh
            // is set up once the list has its adapter.
            activity.binding.list.setAdapter(messageAdapter, true)
            activity.scrollHelper.initRefresh()
        }
    }

    private fun handleView() {
        activity.binding.also { binding ->
            handleConversationName(
                if (TextUtils.isEmpty(activity.contactDisplayName)) activity.contactName
                else activity.contactDisplayName
            )
            // peerId is passed in both id positions. hotFire keeps this same adapter and only
            // clears its items, so those ids keep the first peer's value.
            activity.adapter = MessageAdapter(
                binding.list,
                activity.peerId,
                activity.peerId,
                activity.isGroupConversation,
                activity.isSpaceConversation
            )
            // The badge starts at zero and is bound to the back button, shifted 35 units so it
            // sits beside it. refreshUnread later sets the real count and hides it for greeting or
            // space chats.
            val badge = WmBadgeView(activity).setBadgeNumber(0)
                .setBadgeBackgroundColor(ThemeUtils.getColor(ColorIds.msg_list_top_unread_bubble_bg_color))
                .setBadgeTextSize(13f, true)
                .setBadgeTextColor(ThemeUtils.getColor(ColorIds.msg_list_top_unread_bubble_text_color))
                .setTextBold(false)
                .setBadgeGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                .setGravityOffset(35f, 0f, true)
                .setShowShadow(false)
                .bindTarget(binding.titleBar.binding.chatBack)
            activity.titleBadge = badge
        }
    }

    fun resetViewer() {
        // Looks the viewer up by its class simple name as the fragment tag. If it is absent, or of
        // another type, nothing happens; otherwise only its immersion bar is refreshed.
        activity.supportFragmentManager.findFragmentByTag(
            FullScreenImageViewerDialogFragment::class.java.simpleName
        )?.let {
            (it as? FullScreenImageViewerDialogFragment)?.refreshImmersionBar()
        }
    }

    fun resetTextDetailDialog() {
        // Dismisses an open text-detail dialog. hotFire calls this so a dialog from the previous
        // conversation does not stay on top.
        activity.supportFragmentManager
            .findFragmentByTag(MessageTextDetailDialog::class.java.simpleName)?.let {
                (it as? MessageTextDetailDialog)?.dismiss()
            }
    }

    private fun handleAdjustPanHelper() {
    }

    private fun handleEvent() {
        // Many handlers below first check AppStatusManager.getTopChatActivity(). If there is no
        // top chat activity, or its peerId differs, the event is ignored, so with several chat
        // screens stacked only the matching top one reacts.
        activity.apply {
            val observer = Observer<Boolean> {
                // Any payload, even false, reloads the favorite sticker package for the current
                // community or non-community peer.
                stickerModel.loadFavoritePkg(peerId.isCommunityPeer())
            }
            onEvent("event_sticker_update_fav", Boolean::class.java, observer)

            onEvent(
                "event_beepay_transaction_result",
                BpTransDetail::class.java
            ) {
                // A null payload or an empty seqid is treated as a failed payment and only shows a
                // toast.
                if (it?.seqid.isNullOrEmpty()) {
                    showToast(getString(StringResourceIds.FAILED))
                    return@onEvent
                }
                // Transaction info is sent only in one-to-one chats, and only when the payload's
                // peerId is the open conversation.
                if (!isSpaceConversation && !isGroupConversation && it != null) {
                    if (it.peerId != peerId) return@onEvent
                    MessageRepository.sendBeepayTransInfo(peerId, it)
                }
            }

            onEvent(
                key = "event_message_feed_card_item_update",
                Message::class.java
            ) {
                // Nothing is updated while the user drags the list, or when the message's space
                // origin does not match this chat type, so rows are not rebound mid-gesture.
                if (it == null || it.fromSpace != isSpaceConversation || scrollHelper.isDragging) return@onEvent
                if (isSpaceConversation) {
                    // Space messages match on their community contact's peerId, direct messages on
                    // their chat id. 12 is passed as a partial-update payload to the row found by
                    // timestamp and sender CRC.
                    if (it.communityContact?.peerId == peerId) {
                        // partial-update payload
                        adapter.notifyItemChanged(
                            adapter.getPositionByTimeAndSenderCrc(it),
                            12
                        )
                    }
                } else if (it.chat == peerId) {
                    adapter.notifyItemChanged(
                        adapter.getPositionByTimeAndSenderCrc(it), 12
                    )
                }
            }

            onEvent(
                key = "event_contact_relation_changed",
                Contact::class.java
            ) { c ->
                if (c == null || c.peerId!! < 0) return@onEvent
                if (c.peerId == peerId) personalViewModel.fetchContactUser(peerId)
            }

            onEvent(
                "event_space_name_text_color_ready",
                EventChatBoolean::class.java
            ) {
                if (it?.peerId != peerId) return@onEvent
                // Redraws the names and avatars of visible rows once the space name colors are
                // ready for this peer.
                adapter.reloadVisibleItemNameAndAvatar()
            }

            onEvent(
                "event_theme_switched",
                Boolean::class.java
            ) {
                if (it == null) return@onEvent
                // After a theme switch, all rows are rebound, refreshUnread re-tints the badge
                // with the new theme colors, and the user-state flow is restarted.
                adapter.notifyDataSetChanged()
                refreshUnread()
                handleDbFlow(peerId)
            }

            onEvent(
                "event_message_pop_menu_toggle",
                Boolean::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId || it == null) return@onEvent
                    // Tells the adapter whether a message pop menu is open. Null payloads are
                    // ignored.
                    adapter.isPopMenuShowing = it
                }
            }

            onEvent(
                "event_toggle_master_mode",
                Boolean::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId || it == null) return@onEvent
                    Logger.d("MessageActivity observe master mode, just exit")
                    // Leaves the chat when master mode toggles, unless the settings bind this
                    // contact to normal mode.
                    if (!SettingRepository.isContactBindToNormalMode(peerId)) onBackPressed()
                }
            }

            onEvent(
                "event_clear_chat_history",
                Int::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId || it != peerId) return@onEvent
                    adapter.items.clear()
                    adapter.notifyDataSetChanged()
                    communityHelper.handleSpaceChatHistoryClearedSucceed()
                    // After the local list is emptied and the space helper is told, the result is
                    // posted on the bus with no delay.
                    LiveEventBus.get(
                        "EVENT_CLEAR_CHAT_HISTORY_RESULT", Boolean::class.javaObjectType
                    ).postDelay(true, 0L)
                }
            }

            onEvent(
                "event_leave_alritix",
                Int::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                }
            }

            onEvent(
                key = "event_camera_taking_photo_success",
                Pair::class.java
            ) {
                // The flag is set before the timer starts, so a duplicate event delivered right
                // after this one is dropped too.
                if (!throttleCapture) {
                    throttleCapture = true
                    countDownTimer.start()
                    Logger.d("WmCamera captureSuccess, receive event")
                    if (it?.first == peerId) {
                        // A non-string or empty path ends the handler. The photo is sent as a file
                        // Uri together with its path.
                        val msg = (it.second as? String)?.takeUnless { s -> s.isEmpty() } ?: return@onEvent
                        MessageRepository.sendPhoto(peerId, PhotoData(Uri.fromFile(File(msg)), msg))
                    }
                }
            }

            onEvent(
                "event_camera_record_video_success",
                Pair::class.java
            ) {
                if (it?.first == peerId) {
                    val msg = (it.second as? String)?.takeUnless { s -> s.isEmpty() } ?: return@onEvent
                    if (it.second !is String) return@onEvent
                    // The recorded file's size decides the outcome. Zero bytes shows an empty-file
                    // toast after 500 ms and nothing is sent.
                    File(msg).length().also { l ->
                        Logger.d("chat new recording video size [${FileCacheManager.formatBinarySize(l)}]")
                        if (l == 0L) {
                            runDelayed(500L) {
                                getString(StringResourceIds.SEND_EMPTY_FILE_TOAST).run {
                                    showToast(String.format(this, FileCacheManager.getLastPathSegment(msg)))
                                }
                            }
                            return@onEvent
                        }
                        // In space chats, files that TransferUtils.isMlt flags are not sent.
                        // Example toast: a limit of 52428800 bytes divided by 1048576 gives 50.0,
                        // formatted "50.0" and trimmed to "50"; a limit of 1572864 gives "1.5".
                        // When no permission is pending, a reminder toast is shown instead.
                        if (TransferUtils.isMlt(l) && isSpaceConversation) {
                            if (WmApp.isPermissionPending) runDelayed(500L) {
                                showToast(String.format(getString(StringResourceIds.FILE_TOO_LARGE_PROMPT),
                                    String.format("%.1f", UniverseCommunityRepository.getCommunityFeedLimit(peerId) / 1_048_576.0).removeSuffix(".0")))
                            }
                            else runDelayed(500L) { showToastRes(StringResourceIds.LRS_OFF_REMINDER) }
                            return@onEvent
                        }
                        // Files that pass both checks are sent as ordinary files.
                        MessageRepository.sendFile(peerId, msg)
                    }
                }
            }

            onEvent(
                // 用户接收到了一个新的未读消息, show top bubble
                key = "event_unread_message_updated",
                Boolean::class.java
            ) { if (it ?: false) initHelper.refreshUnread() }

            onEvent(
                // 用户更新到了一个新名称
                key = "event_set_display_name_succeed",
                EventChatString::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    // Uses the new display name only when the event names this peer.
                    if (it != null && it.peerId == peerId) handleConversationName(it.payload)
                }
            }

            onEvent(
                // 消息转发成功
                key = "event_forward_message_result",
                Boolean::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    // A successful forward cancels the title bar's current mode through
                    // performCancel.
                    if (it ?: false) binding.titleBar.performCancel()
                }
            }

            onEvent(
                // 需要清除输入焦点
                key = "event_clear_input_focus",
                Boolean::class.java
            ) { if (it == true) binding.editBox.clearInputFocus() }

            onEvent("event_mlt_preparing", WmDesoEvent::class.java) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    // Passes the preparing event to the MLT bubble. The end event below passes
                    // null to the same method.
                    mltBubbleHelper.refreshMltDownloadBubble(it)
                }
            }

            onEvent("event_hvs_preparing", WmDesoEvent::class.java) {
                // Unlike the MLT events, this one is not checked against the top activity. A null
                // event or list reaches the helper as null.
                hvsBubbleHelper.refreshHvsProcessingBubble(it?.params?.list?.toMutableList())
            }

            onEvent(
                "event_mlt_preparing_end",
                Boolean::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    Logger.d("EventBus send event onEvent osne_event_message_prepared receiving event")
                    mltBubbleHelper.refreshMltDownloadBubble(null)
                }
            }

            onEvent(
                "event_contact_deleted",
                Int::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    // Leaves the chat only when the deleted contact is this peer.
                    if (it == peerId) onBackPressed()
                }
            }

            onEvent(
                "event_my_avatar_changed",
                Boolean::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    // A true payload refreshes only the avatars in the list.
                    if (it == true) adapter.refreshAvatarOnly()
                }
            }

            onEvent(
                "event_mlt_add_task",
                Boolean::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    // A new MLT task triggers a download check with the arguments false and true.
                    // The load path passes true.
                    if (it == true) fileHelper.checkDownloadMltTask(false, true)
                }
            }

            onEvent(
                "event_mlt_message_download_toggle",
                Long::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    // The payload identifies the message to refresh. Null and 0 are ignored, as is
                    // any negative value.
                    if ((it ?: 0L) > 0L) adapter.refreshSingleMltMessage(it!!)
                }
            }

            onEvent(
                "event_hvs_message_download_toggle",
                Long::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    if ((it ?: 0L) > 0L) adapter.refreshSingleHvsMessage(it!!)
                }
            }

            onEvent(
                "osne_event_contact_profile_changed",
                WmDesoEvent::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    if (it == null) return@onEvent
                    // The peer id arrives as a string and is converted with toInt. Values of 0 or
                    // less are ignored, and only this peer's contact is refetched.
                    it.params?.peer?.also { s ->
                        s.toInt().also { peerID ->
                            if (peerID <= 0) return@onEvent
                            if (peerID == peerId) personalViewModel.fetchContactUser(peerID)
                        }
                    }
                }
            }

            onEvent(
                key = "event_chats_action_tiny_group_any",
                Int::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId) return@onEvent
                    // responseGlobalChatsAction checks the payload against peerId again, so other
                    // peers' actions do nothing.
                    responseGlobalChatsAction(it)
                }
            }

            onEvent(
                key = "event_stop_all_media",
                Boolean::class.java
            ) {
                AppStatusManager.getTopChatActivity()?.also { act ->
                    if (act.peerId != peerId || it == null) return@onEvent
                    this@ChatInitHelper.also { helper ->
                        helper.activity.audioHelper.release()
                        helper.activity.binding.editBox.voicePanel.apply {
                            cancelRecording()
                            resetState()
                        }
                    }
                }
            }
        }
    }

    private fun handleDbFlow(targetId: Int? = -1) {
        // Always cancels the old collector first. Called with no argument or a negative id, it
        // only stops collection.
        dbFlowJob?.cancel()
        targetId?.takeIf { it >= 0 }?.also { target ->
            dbFlowJob = JalbeRioDb.getDatabase().userDao().observeState(LoginRepository.uid)
                .onEach { activity.personalViewModel.fetchContactUser(target) }
                .flowOn(Dispatchers.IO)
                .launchIn(activity.lifecycleScope)
        }
    }

    private fun responseGlobalChatsAction(observePeer: Int?) {
        // Ignores actions for other peers. The fetch is posted on the list's queue, then run on
        // the Default dispatcher.
        if (observePeer != activity.peerId) return
        activity.binding.list.post {
            activity.lifecycleScope.launch(Dispatchers.Default) {
                activity.personalViewModel.fetchContactUser(activity.peerId)
            }
        }
    }

    fun handleManualRefresh() {
        activity.also {
            it.binding.swipe.autoRefresh()
            // Fetches the page before the oldest loaded message. Example: a minimum timestamp of
            // 1700 gives beginTime 1699, so that message is not loaded twice, and up to 20 older
            // ones follow. Results arrive through moreMsgList, whose observer stops the refresh
            // spinner.
            val minTimeStamp: Long = it.adapter.minTimeStampOfList
            it.model.getMoreMessage(
                entityId = it.peerId,
                beginTime = minTimeStamp - 1,
                endTime = 0,
                maxNum = 20,
                mediaFilter = false,
                fromGroup = it.isGroupConversation,
                fromUniverseCommunity = it.isSpaceConversation
            )
        }
    }

    private fun handleMltBubbleInit() {
        // Runs on both cold start and hotFire, so the exclusive prepare task always belongs to the
        // current peer.
        MessageRepository.messagePrepareTaskExclusive(activity, activity.peerId)
    }

    fun isConversationValid(): Boolean {
        // The group check comes first. One-to-one chats are always valid.
        if (activity.isGroupConversation) return !activity.isGroupDismissed
        if (activity.isSpaceConversation) return !activity.isSpaceDismissed
        return true
    }

    private fun handleViewModel() {
        activity.apply {
            // Null messages are filtered out before insertion, and file task checks run only when
            // the page is non-empty. finishRefresh runs every time, even for null or empty
            // results, so the spinner always stops.
            model.moreMsgList.observe(this) {
                it?.also { msgList ->
                    if (msgList.isNotEmpty()) {
                        flowHelper.insertMessages(msgList.filterNotNull(), isFirstLoad)
                        fileHelper.checkDownloadHvsTask()
                        fileHelper.checkUploadHvsTask()
                        fileHelper.checkDownloadMltTask(true)
                        fileHelper.checkEpisodesPreHeatTask()
                    }
                }
                binding.swipe.finishRefresh()
            }
            model.downloadResult.observe(this) {
                if (it == true) showToast(getString(StringResourceIds.SAVED_TO_PHOTOS))
            }
            // Deletes rows in bulk by the timestamps the model returns.
            model.deleteTimestamps.observe(this) {
                it?.also { array ->
                    adapter.performRealMultiDelete(array)
                }
            }
            model.deletedSingleItem.observe(this) {
                // A null result means the delete failed, so the row stays and a toast is shown.
                if (it != null) adapter.performRealSingleDeleteUI(it)
                else showToast(getString(StringResourceIds.DELETE_FAILED))
            }
            model.recallSingleItem.observe(this) {
                // Recalls from the model go straight to handleRealMessageRecall with the default
                // toast and no outer message.
                if (it != null) handleRealMessageRecall(it)
            }
            imageViewerModel.liveData.observe(this) {
                // The payload is an (action, index) pair and nothing happens without an index. A
                // single quoted message takes precedence over the index.
                if (it?.second == null) return@observe
                val msg: Message = imageViewerSingleQuoteMessages.firstOrNull() ?: when {
                    // Out-of-range indexes are ignored. Example: with three messages lastIndex is
                    // 2, so index 3 returns.
                    imageViewerMessages.isEmpty()
                            || imageViewerMessages.lastIndex < it.second as Int -> return@observe
                    else -> imageViewerMessages[it.second as Int]
                }
                // Big files use their MLT path for download, share and forward. The QR action is
                // handled only in the branch below.
                if (msg.content?.isBigFile == true) {
                    when (it.first) {
                        "download_clicked" -> {
                            saveMediaFileToGallery2(this, msg.mltFilePath, msg.content?.dataFileMlt?.desc?.name)
                        }
                        "attach_clicked" -> FileShareUtils.shareFile(this, File(msg.mltFilePath!!))
                        "forward_clicked" -> {
                            val list = arrayListOf<String>()
                            list.add(msg.mltFilePath)
                            ChooseContactUserActivity.startWithFiles(this, list)
                        }
                    }
                } else {
                    // Photos prefer the raw offloaded image over the HD one, with the animated
                    // flag picking the cached variant. File messages resolve the shared file by
                    // offloaded key and name.
                    val file = when {
                        msg.content!!.dataFile == null ->
                            when {
                                msg.content?.dataPhoto?.raw?.offloaded != null -> msg.content?.dataPhoto?.raw?.offloaded?.let { offloaded ->
                                    FileCacheManager.getCachedImage(offloaded, msg.content?.dataPhoto?.metadata?.animated == true)
                                }
                                else -> msg.content?.dataPhoto?.hd?.offloaded?.let { offloaded ->
                                    FileCacheManager.getCachedImage(offloaded, msg.content?.dataPhoto?.metadata?.animated == true)
                                }
                            }
                        // msg file.
                        else -> FileCacheManager
                            .getSharedFile(msg.content!!.dataFile!!.raw!!.offloaded!!, msg.content!!.dataFile!!.desc!!.name!!)
                    }
                    when (it.first) {
                        "download_clicked" -> {
                            // Photos get a name from the current time with .gif or .jpg. A file
                            // message's own name wins over that, and with neither name nothing is
                            // saved.
                            val photoName = msg.content!!.dataPhoto?.metadata?.animated?.let { animated ->
                                if (animated) {
                                    System.currentTimeMillis().toString() + ".gif"
                                } else {
                                    System.currentTimeMillis().toString() + ".jpg"
                                }
                            } ?: ""
                            val name = msg.content!!.dataFile?.desc?.name ?: photoName

                            if (name.isNotEmpty()) {
                                saveMediaFileToGallery2(this, file?.absolutePath, name)
                            }
                        }
                        "qr_clicked" -> {
                            handleQrDetectResult(msg)
                        }

                        "attach_clicked" -> {
                            FileShareUtils.shareFile(this, file)
                        }

                        "forward_clicked" -> {
                            // The shared cacheMessages list serves as a one-message hand-off. It
                            // is cleared before the message is added, then cleared again once the
                            // chooser activity has been started.
                            ConnectionRepository.cacheMessages.run {
                                clear()
                                add(msg)
                                ChooseContactUserActivity.startWithMessages(this@apply, this)
                                clear()
                            }
                        }
                    }
                }
            }
            model.multiChosenMsgList.observe(this@apply) {
                if (!it.isNullOrEmpty()) binding.editBox.post {
                    // Forward is enabled only when the selection has no audio, no downloading
                    // item, no downloading MLT item and no payment. Otherwise the reason string
                    // goes to the button.
                    val shouldForwardable: Boolean =
                        !adapter.containsAudio(it)
                                && !adapter.containsDownloadingItem(it)
                                && !adapter.containsDownloadingMltItem(it)
                                && !adapter.containsPaymentItem(it)
                    val forwardContent =
                        if (shouldForwardable) ""
                        else getString(StringResourceIds.MESSAGE_INCLUDE_CANNOT_BE_FORWARDED)
                    binding.editBox.toggleForwardButtonState(shouldForwardable, forwardContent)
                    binding.editBox.toggleDeleteButtonState(true)
                } else binding.editBox.post {
                    binding.editBox.toggleForwardButtonState(
                        false,
                        getString(StringResourceIds.NO_MESSAGE_SELECTED)
                    )
                    binding.editBox.toggleDeleteButtonState(false)
                }
            }
            personalViewModel.contactUser.observe(this) {
                // Only non-null contacts are applied. The log line measures the time since the
                // helper was built.
                if (it != null) {
                    Logger.d("message init time consume fetch contactUser[${System.currentTimeMillis() - timestampInit}ms]")
                    handleContact(it)
                }

            }
            // This first fetch comes after every observer is registered, so its result reaches
            // handleContact.
            personalViewModel.fetchContactUser(peerId)
        }
    }

    private fun handleSticker() {
        // Both sticker loads receive the same community flag that was derived from peerId.
        activity.stickerModel.loadAllPkgs(activity.peerId.isCommunityPeer())
        activity.stickerModel.loadFavoritePkg(activity.peerId.isCommunityPeer())
    }

    /**
     * Overwrites contactName with the display name. It then recomputes the conversation type from
     * the contact itself, replacing whatever the intent extras said.
     */
    private fun handleContact(contact: Contact?) {
        if (contact == null) return
        activity.contact = contact
        activity.contactName = contact.getDisplayName()
        handleConversationName(
            contact.getDisplayName()
        )
        // A missing group size becomes 0.
        activity.groupSize = contact.groupSize ?: 0
        handleVoipEntrance(contact)
        // 付款
        activity.binding.editBox.pay?.also {
            // The pay button shows only for one-to-one chats with an unblocked contact whose uid
            // is not AppConstants.XIX, and only when the logged-in user is not a XixPay user.
            it.setVisibleIf(
                !LoginRepository.isXixPayUser()
                        && !activity.isSpaceConversation
                        && !activity.isGroupConversation
                        && !contact.isBlocked
                        && contact.uid != AppConstants.XIX
            )
        }
        // Community contacts make a space chat. The edit box hides once the space is dismissed,
        // and the mention helper is created at most once and never for a dismissed space.
        if (contact.gender.isCommunityType()) {
            activity.isGroupConversation = false
            activity.isSpaceConversation = true
            activity.isSpaceDismissed = contact.relationship.isGroupDismissed()
            activity.isSpaceOwner = RelationUtils.isGroupOwner(contact.relationship)
            activity.binding.editBox.showEdit(!activity.isSpaceDismissed)
            if (null == activity.mentionSpaceHelper && !activity.isSpaceDismissed) {
                activity.mentionSpaceHelper = ChatSpaceMentionHelper(activity)
            }
            handleBannedCheck()
        } else if (contact.isGroup()) {
            activity.isGroupConversation = true
            activity.isSpaceConversation = false
            ellipsizeGroupName(contact.relationship, contact.groupSize, activity.binding.titleBar.binding.chatName)
            appendGroupSize(contact.groupSize, activity.binding.titleBar.binding.chatName, contact.getDisplayName())
            activity.isGroupDismissed = contact.relationship.isGroupDropped() || contact.relationship.isGroupLeft() || contact.relationship.isGroupDismissed()
            activity.binding.editBox.showEdit(!activity.isGroupDismissed)
            if (null == activity.mentionGroupHelper && !(contact.relationship.isGroupDropped() || contact.relationship.isGroupLeft() || contact.relationship.isGroupDismissed())) {
                activity.mentionGroupHelper = ChatGroupMentionHelper(activity)
            }
        } else {
            activity.isGroupConversation = false
            activity.isSpaceConversation = false
        }
        // Runs last, after the space flag is settled, so the badge is hidden for space chats.
        refreshUnread()
    }

    private fun handleBannedCheck() {
        // Only space chats fetch a banned state.
        if (activity.isSpaceConversation) {
            UniverseCommunityRepository.fetchBannedState(activity.peerId)
        }
    }

    fun handleConversationName(name: String?) {
        activity.binding.also { binding ->
            Logger.d("chat title $name")
            // A null name becomes an empty title.
            val content = name ?: ""
            binding.titleBar.chatTitleContent = content
        }
    }

    fun handleVoipEntrance(contact: Contact?) {
        // A null contact leaves every button unchanged.
        contact?.run {
            activity.binding.apply {
                // The call button needs all of these: a one-to-one, non-community contact that is
                // unblocked, is a contact by relationship, and has a positive peerId. The voice
                // and video buttons in the input bar then mirror its visibility.
                titleBar.binding.chatCall.setVisibleIf(
                    !isGroup()
                            && !gender.isCommunityType()
                            && !isBlocked
                            && RelationUtils.isContact(relationship)
                            && peerId!! > 0)
                editBox.voiceCall?.also {
                    it.setVisibleIf(titleBar.binding.chatCall.isVisible())
                }
                editBox.videoCall?.also {
                    it.setVisibleIf(titleBar.binding.chatCall.isVisible())
                }
            }
            Logger.d(
                "message flow handle voip entrance " +
                        "\n            call visible[${activity.binding.titleBar.binding.chatCall.isVisible()}] " +
                        "\n            input voice visible[${activity.binding.editBox.voiceCall?.isVisible()}]" +
                        "\n            input video visible[${activity.binding.editBox.videoCall?.isVisible()}]" +
                        "\n            "
            )
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // ON_RESUME clears input focus and ON_START records the session start time.
            Lifecycle.Event.ON_RESUME -> activity.binding.editBox.clearInputFocus()
            Lifecycle.Event.ON_START -> activity.sessionTimestamp = System.currentTimeMillis()
            Lifecycle.Event.ON_PAUSE -> activity.also {
                // An empty list returns from the whole method, so the space avatar event below is
                // not posted either.
                if (it.adapter.items.isEmpty()) return
                val lastItem = it.adapter.items[it.adapter.items.lastIndex]
                (lastItem as MessageAdapter.Wrapper).also { w ->
                    val item = w.item
                    if (item is Message) {
                        // Marks everything up to just past the last row as read. Example: a last
                        // timestamp of 5000 marks up to 5001. If the last row is not a Message,
                        // nothing is marked but the space event still posts.
                        it.model.markAsRead(it.peerId, item.timeStamp!! + 1)
                    }
                }

                if (it.isSpaceConversation) {
                    LiveEventBus.get(
                        "event_refresh_space_yours_list_item_avatar",
                        Int::class.javaObjectType
                    ).postDelay(it.peerId, 0L)
                }
            }
            Lifecycle.Event.ON_DESTROY -> readyToDestroy()
            else -> {}
        }
    }

    private fun readyToDestroy() {
        // Cancelling the scope's context stops every coroutine launched in lifecycleScope,
        // including the DB flow collector.
        activity.lifecycleScope.coroutineContext.cancel()
        newMessageDebounceTask?.cancel()
        newMessageDebounceTask = null
        // Resets the adapter's shared isBusy flag and cancels the capture timer, so a pending
        // onFinish no longer fires.
        MessageAdapter.isBusy = false
        countDownTimer.cancel()
    }

    private fun saveScrollState() {
        val manager = activity.adapter.layoutManager
        val lastVisibleItemPosition =
            (manager as LinearLayoutManager).findLastVisibleItemPosition()
        val view = manager.findViewByPosition(lastVisibleItemPosition)
        val top = view?.top ?: 0
        positionOffsetPair = Pair(lastVisibleItemPosition, top)
    }

    private fun setScrollState() {
        positionOffsetPair.run {
            val (position, offset) = this
            if (offset > 0 && position > 0) {
                (activity.adapter.layoutManager as LinearLayoutManager).apply {
                    activity.binding.list.post { scrollToPositionWithOffset(position, offset) }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun hotFire(intent: Intent?) {
        activity.apply {
            if (intent != null) {
                // The dialogs are reset for any non-null intent, even one that names the current
                // peer.
                resetTextDetailDialog()
                resetViewer()
                val peerId = intent.getIntExtra("intent_peer_id", -1)
                // A missing peer id or the same peer keeps the current conversation as it is.
                if (peerId == -1 || peerId == this.peerId) return
                // Clears the old conversation's fields first, so nothing from the previous peer
                // survives before the new peer id is assigned.
                resetFlag()
                fromPeerId = intent.getIntExtra("intent_peer_last_conversation", -1)
                this.peerId = peerId
                handleDbFlow(peerId)
                isGroupConversation =
                    intent.getBooleanExtra("intent_peer_is_group", false)
                // Unlike handleIntent, a missing community extra defaults to false here.
                // handleContact corrects both flags once the contact arrives.
                isSpaceConversation =
                    intent.getBooleanExtra("intent_peer_is_community", false)
                // Empties the list at once so the old peer's messages are not shown. The contact
                // fetch is then posted to the list's queue.
                adapter.items.clear()
                adapter.notifyDataSetChanged()
                binding.list.post { personalViewModel.fetchContactUser(this.peerId) }
                handleMltBubbleInit()
            }
        }
    }

    private fun resetFlag() {
        activity.apply {
            // peerId becomes -1, the same value used to mean "no peer" elsewhere, until hotFire
            // assigns the new id.
            peerId = -1
            isGroupConversation = false
            isSpaceConversation = false
            groupSize = 0
            contactName = ""
            displayName = ""
            isKeyboardActive = false
            imageOffload = null
            fromGreeting = false
            contactDisplayName = ""
        }
    }

    private fun handleInitialMessages() {
        Logger.d("message init time fetchInitMessages:[${System.currentTimeMillis() - timestampInit}ms]")
        activity.apply {
            // The status helper starts before the first page of messages is requested.
            statusHelper.start()
            // The first page is shown and scrolled to its newest message before the flows start.
            lifecycleScope.launch(Dispatchers.Main) {
                loadInitialMessages(this@apply, this@ChatInitHelper)
            }
        }
    }

    internal fun handleInitialScrolling() {
        activity.apply {
            // Only the first load jumps to the newest message. After that isFirstLoad is false, so
            // older pages do not pull the list down.
            if (isFirstLoad) {
                adapter.scrollToBottom()
            }
            isFirstLoad = false
        }

    }

    fun refreshUnread() {
        activity.apply {
            // Counts unread messages in every other conversation, excluding this peer, and
            // converts the Long total with toInt for the badge.
            val unreadNumber = ChatListRepository.getTotalUnreadMessageExclude(peerId)
            titleBadge.apply {
                setBadgeNumber(unreadNumber.toInt())
                setBadgeBackgroundColor(ThemeUtils.getColor(ColorIds.msg_list_top_unread_bubble_bg_color))
                setBadgeTextColor(ThemeUtils.getColor(ColorIds.msg_list_top_unread_bubble_text_color))
                // Greeting and space chats always hide the badge, whatever the count.
                if (fromGreeting || isSpaceConversation) (titleBadge as WmBadgeView).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 更新多选状态
     *
     * @param isMultiMode
     */
    fun updateMultiSelectMode(isMultiMode: Boolean = false) {
        // 防止重复操作
        if (isMultiMode != activity.isMultiChosenMode) {
            // Leaving and entering the same mode does nothing. Entering pauses the file helper's
            // tasks and leaving resumes them.
            if (isMultiMode) activity.fileHelper.cancelAllTasks()
            else activity.fileHelper.resumeAllTasks()
            activity.binding.also {
                activity.isMultiChosenMode = isMultiMode
                // Entering hides the quote panel, back button, badge and settings, shows cancel,
                // resets the rows and drops input focus.
                if (activity.isMultiChosenMode) {
                    activity.quoteHelper.hideQuote()
                    it.editBox.showMulti()
                    it.titleBar.binding.chatBack.setInVisible(true)
                    (activity.titleBadge as WmBadgeView).setInVisible(true)
                    it.titleBar.binding.chatSetting.setInVisible(true)
                    it.titleBar.binding.chatCancel.setVisibleIf(true)
                    activity.adapter.resetItem()
                    it.editBox.clearInputFocus()
                } else {
                    // Leaving restores the title buttons and badge, then clears the model's chosen
                    // messages.
                    it.editBox.hideMulti()
                    it.titleBar.binding.chatCancel.setVisibleIf(false)
                    it.titleBar.binding.chatBack.setVisibleIf(true)
                    it.titleBar.binding.chatSetting.setVisibleIf(true)
                    (activity.titleBadge as WmBadgeView).setVisibleIf(true)
                    activity.adapter.resetItem()
                    activity.model.clearMultiChosenMessage()
                }

                // Hides the badge again for greeting or space chats, since both branches may have
                // changed it.
                if (activity.fromGreeting || activity.isSpaceConversation) (activity.titleBadge as WmBadgeView).visibility = View.INVISIBLE
            }
        }
    }

    private fun handleQrDetectResult(it: Message) {
        it.qrLink.also { clipboard ->
            Logger.d("qr detect and handled in Chat -> $clipboard")
            // Parses the link for an address and amount off the main thread. The result is only
            // logged.
            ExtensionRunner.runAsync {
                parseAddressAndAmount(clipboard)
                    .also { p ->
                        val address = p.first
                        val amount = p.second.toPlainString()
                        Logger.d("qr detect and handled in Chat, address:$address amount:$amount")
                        if (isBitcoinAddress(p.first)) {
                            Logger.d("qr detect BTC address[${p.first}], amount[${p.second.toPlainString()}]")
                        } else if (isEthereumAddress(p.first)) {
                            Logger.d("qr detect ETH address[${p.first}], amount[${p.second.toPlainString()}]")
                        }
                    }
            }
            // Invalid is checked before expired, and both come before any prefix routing. A stale
            // or bad code gives a toast even when its prefix matches, and a link that matches no
            // prefix does nothing.
            if (!TextUtils.isEmpty(clipboard) && it.isQrImage) {
                when {
                    !it.isQrValid -> {
                        // 无效的二维码
                        showToastRes(StringResourceIds.INVALID_QR_CODE_POPUP)
                    }
                    it.isQrExpired -> {
                        // 二维码已过期
                        showToastRes(StringResourceIds.QR_CODE_EXPIRED)
                    }
                    // Greeting links open the profile screen with the link and from-code 2.
                    clipboard.startsWith("[[wire.greeting") -> {
                        activity.apply {
                            startActivity(Intent(activity, ProfileActivity::class.java).also { it1 ->
                                it1.putExtra("intent_string_link", clipboard)
                                it1.putExtra("intent_from", 2)
                            })
                        }
                    }
                    clipboard.startsWith("[[wire.mg") -> {
                        AccountMigrateActivity.start(activity, clipboard)
                    }
                    // Any of the three community prefixes goes to the community invite handler
                    // with the current peer.
                    clipboard.startsWith("[[wire.community") ||
                    clipboard.startsWith("[[wire.cmmt.feed") ||
                    clipboard.startsWith("[[wire.cmmt.space") -> {
                        activity.handleCommunityInviteLinkWithScan(activity, clipboard, activity.peerId)
                    }
                    // Links that start with the share base URL go to the invite-link handler.
                    clipboard.startsWith(getShareBaseUrl()) -> {
                        activity.handleInviteLink(activity, clipboard)
                    }
                }
            }
        }
    }

    fun onActivityForeground(): Job = activity.lifecycleScope.launch(Dispatchers.IO) {
        // Returns the job so the caller can cancel it. The upload-state check runs on IO.
        activity.adapter.checkUploadHvsStateTask()
    }

    /**
     * Starts the space, alritix and direct message flows, in that order.
     */
    internal fun handleMessageFlow() {
        activity.flowHelper.handleSpaceMsgFlow()
        activity.flowHelper.handleAlritixMsgFlow()
        activity.flowHelper.handleDirectMsgFlow()
    }

    /**
     * 处理消息撤回通知
     */
    fun handleMessageRecall(
        message: Message,
        toastContent: String = getStringOrEmpty(StringResourceIds.MESSAGE_UNSENT)
    ) {
        activity.also { act ->
            if (AppStatusManager.isProcessKilled()) return
            // The message passed in is the recall notice, and its quote gives the target's
            // timestamp and CRC. A notice with no quote does nothing, and if no row matches, null
            // is passed on and nothing changes.
            act.binding.list.post {
                message.content?.quote?.also { quote ->
                    val realMessage = act.adapter.getMessageByTimeAndSenderCrc(
                        quote.timestamp, quote.msgCrc
                    )
                    handleRealMessageRecall(realMessage, toastContent, message)
                }
            }
        }
    }

    /**
     * Marks the quoted message as recalled and removes it from the chat UI.
     */
    fun handleRealMessageRecall(
        realMessage: Message?,
        toastContent: String = getStringOrEmpty(StringResourceIds.MESSAGE_UNSENT),
        message: Message? = null,
    ) {
        activity.apply {
            realMessage?.also {
                // Flags the message as recalled before anything else reads it.
                it.recalled = true
                // 消息撤回, 同步顶部引用面板
                if (quoteHelper.quotedMessage == it) {
                    // The toast shows only when the recalled message is pinned in the quote panel.
                    // In that case the panel closes and the keyboard hides.
                    showToast(toastContent)
                    quoteHelper.hideQuote()
                    KeyboardUtils.hideKeyboard(activity)
                }

                // Announces the recall on the bus for other listeners.
                LiveEventBus.get(
                    "event_recall_message_received", Message::class.java
                ).postDelay(it, 0L)

                // Stops any audio of the recalled message. It then removes the row and marks
                // quotes of it as unavailable.
                audioHelper.release(it)
                handleMltMessageRecall(it)
                handleHvsMessageRecall(it)
                adapter.performRealSingleDeleteUI(it)
                adapter.performQuoteUnavailable(it)
                // Takes the message out of the multi-select state and closes any operation pop
                // menu open for it.
                model.removeMultiChosenMessageCountdown(it)
                // 关闭操作面板
                popHelper.hideRecallMsgOperationPop(it)
                Logger.d("recall message received outside message:timestamp[${message?.timeStamp}], crc[${message?.msgCrc}]")
                Logger.d("recall message received quoted message:timestamp[${it.timeStamp}], crc[${it.msgCrc}]")
            }
        }
    }

    fun handleMltMessageRecall(message: Message) {
    }

    fun handleHvsMessageRecall(message: Message) {
    }
}
