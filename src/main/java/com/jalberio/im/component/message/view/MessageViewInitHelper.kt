/*
 * Builds and wires the chat screen of MessageActivity: it inflates the layout, copies the launch
 * intent into the activity's peer fields, binds views, attaches click and scroll listeners, builds
 * the MessageAdapter, subscribes to LiveEventBus keys and view-model LiveData, and reacts to
 * lifecycle callbacks. coldFire runs this setup once in a fixed order. hotFire reuses the same
 * screen for a different peer by clearing state, rebuilding the adapter and fetching messages and
 * contact data again. All state lives on the activity and is reached through with(activity), so
 * peerId, isGroup, isCommunity, the adapter and the views are shared with the activity's other
 * helpers. Most event handlers first compare the top chat activity's peerId with this one, so only
 * the chat in front reacts.
 */
package com.jalberio.im.component.message.view

import Peers.AppConstants
import Peers.ChatConstants
import Peers.DataKeys
import Peers.OsnEventType
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.chat.model.ChatListRepository
import com.jalberio.im.component.commonui.badge.WmBadgeView
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.image.viewer.FullScreenImageViewerDialogFragment
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.event.EventBackGroundChanged
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.notification.data.WmEvent
import com.jalberio.im.component.notification.data.WmEventParams
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.qr.AccountMigrateActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.FileShareUtils
import com.jalberio.im.component.utils.extension.appendGroupSize
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.encode64
import com.jalberio.im.component.utils.extension.ellipsizeGroupName
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.getInviteSchemeHead
import com.jalberio.im.component.utils.extension.handleCommunityInviteLink
import com.jalberio.im.component.utils.extension.handleInviteLink
import com.jalberio.im.component.utils.extension.isCommunitySpace
import com.jalberio.im.component.utils.extension.isConnected
import com.jalberio.im.component.utils.extension.isDeveloperMod
import com.jalberio.im.component.utils.extension.isGroup
import com.jalberio.im.component.utils.extension.isGroupDismissed
import com.jalberio.im.component.utils.extension.isGroupDropped
import com.jalberio.im.component.utils.extension.isGroupLeft
import com.jalberio.im.component.utils.extension.isPublicDataShared
import com.jalberio.im.component.utils.extension.isSelfDevice
import com.jalberio.im.component.utils.extension.isSpaceDismissed
import com.jalberio.im.component.utils.extension.md5
import com.jalberio.im.component.utils.extension.mainThreadDelay
import com.jalberio.im.component.utils.extension.observe
import com.jalberio.im.component.utils.extension.saveMediaFileToGallery2
import com.jalberio.im.component.utils.extension.setOnSpaceClickListener
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toastSucceed
import com.jalberio.im.component.utils.extension.getAvatar
import Peers.NativeClassHolder
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import timber.log.Timber
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the timing and capture-throttling state for one MessageActivity. It registers itself as a
 * lifecycle observer in init, so the annotated onStart, onResume, onPause and onDestroy methods
 * below run with the activity's lifecycle.
 */
class MessageViewInitHelper(
    val activity: MessageActivity,
) : LifecycleObserver {

    /**
     * True while the one-second capture window is open; the camera-photo event handler drops
     * events while it is set.
     */
    var throttleCapture: Boolean = false

    /**
     * Start time in milliseconds. It is the reference for the "time consume" log lines and is also
     * the timestamp passed to getStartMessage. hotFire resets it, so the new peer's first fetch
     * uses a fresh value.
     */
    var timestampInit = System.currentTimeMillis()

    /**
     * Pending delayed job from debounceNewMessages; each qualifying new message replaces it, and
     * onDestroy cancels it.
     */
    private var newMessageDebounceTask: Job? = null

    /**
     * Work-info LiveData that handleBackground observed last, kept so its observers can be removed
     * before the next resume attaches a new one.
     */
    private var backgroundWorkInfo: LiveData<*>? = null

    /**
     * Runs for 1000 ms and ticks every 100 ms. It is started right after a photo event sets
     * throttleCapture, keeps the flag true on each tick and clears it on finish, so a second
     * capture event within about a second is ignored.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(1000, 100) {
        override fun onTick(millisUntilFinished: Long) {
            throttleCapture = true
            Timber.d("WmCamera countDownTimer onTick[millisUntilFinished] throttleCapture is true")
        }

        override fun onFinish() {
            throttleCapture = false
            Timber.d("WmCamera countDownTimer onFinish throttleCapture is false")
        }
    }

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Full first-time setup, and the order matters. handleInit must set the content view before
     * handleView looks views up. handleIntent must fill contactName and the peer flags before
     * handleView sets the title and builds the adapter. The adapter and views must exist before
     * listeners, adapter callbacks, events and view-model observers are attached.
     */
    fun coldFire() {
        handleImmersion()
        handleInit()
        handleIntent()
        handleView()
        handleAdjustPanHelper()
        handleListener()
        handleAdapter()
        handleEvent()
        handleViewModel()
        handleMltBubbleInit()
        handleClick()
    }

    /**
     * Delegates click wiring to the activity's clickHelper, the same object registered as listener
     * in handleListener and handleAdapter.
     */
    private fun handleClick() {
        activity.clickHelper.handleClick()
    }

    /**
     * Switches the open screen to another peer from a new intent. Open text-detail and
     * image-viewer dialogs are closed first. Nothing else happens when the intent has no peer id
     * (-1) or names the peer already shown. For a new peer, the flags are reset, the old adapter
     * is emptied, and a fresh adapter is built and rewired. The init timestamp is then reset, and
     * messages and contact data are fetched again.
     */
    fun hotFire(intent: Intent?) {
        if (intent == null) return
        // 关闭文本的显示详情弹窗
        resetTextDetailDialog()
        // 关闭图片预览弹窗
        resetViewer()
        with(activity) {
            val receivedPeerId = intent.getIntExtra("intent_peer_id", -1)
            if (receivedPeerId == -1 || receivedPeerId == peerId) return
            // Clears the previous peer's fields before the new values are read. resetFlag also
            // sets peerId to -1, which is overwritten two lines below.
            resetFlag()
            fromPeerId = intent.getIntExtra("intent_peer_last_conversation", -1)
            peerId = receivedPeerId
            isGroup = intent.getBooleanExtra("intent_peer_is_group", false)
            isCommunity = intent.getBooleanExtra("intent_peer_is_community", false)
            // The old adapter is emptied and notified, so the list shows no rows of the previous
            // peer while the new adapter is set up.
            adapter.items.clear()
            adapter.notifyDataSetChanged()
            // A new adapter is needed because peerId, isGroup and isCommunity are fixed at
            // construction. handleAdapter then registers every click listener on it and attaches
            // it to the list.
            adapter = MessageAdapter(
                list, peerId, peerId, isGroup, isCommunity
            )
            handleAdapter()
            // isFirstLoad makes the startMsgList observer add the coming page as an initial load
            // and scroll to position 0.
            isFirstLoad = true
            this@MessageViewInitHelper.timestampInit = System.currentTimeMillis()
            fetchInitMessages()
            // 更换户头后 重新获取联系人信息
            list.post {
                personalViewModel.fetchContactUser(peerId)
            }
            // Runs the prepare-task call again, now with the new peerId.
            handleMltBubbleInit()
        }
    }

    /**
     * Closes the full-screen image viewer without its exit animation if one is attached under this
     * tag. A missing or differently typed fragment makes the as? cast yield null, and nothing
     * happens.
     */
    fun resetViewer() {
        val fragment =
            activity.supportFragmentManager.findFragmentByTag("FullScreenImageViewerDialogFragment")
        (fragment as? FullScreenImageViewerDialogFragment)?.onBackPressedWithOutAnim()
    }

    /**
     * Dismisses the text detail dialog found by tag; does nothing when none is attached.
     */
    fun resetTextDetailDialog() {
        val fragment =
            activity.supportFragmentManager.findFragmentByTag("MessageTextDetailDialog")
        (fragment as? MessageTextDetailDialog)?.dismiss()
    }

    /**
     * Returns the per-peer fields on the activity to defaults, so no value of the previous chat
     * carries over. hotFire overwrites the fields it reads from the intent right after this call.
     */
    private fun resetFlag() {
        with(activity) {
            peerId = -1
            isGroup = false
            isCommunity = false
            groupSize = 0
            contactName = ""
            displayName = ""
            isKeyboardActive = false
            imageOffload = null
            backgroundHeight = 0
            backgroundPath = null
            fromGreeting = false
            contactDisplayName = ""
        }
    }

    // 沉浸式状态栏
    private fun handleImmersion() {
    }

    /**
     * Must run before handleView, since every findViewById there depends on this layout.
     */
    private fun handleInit() {
        activity.setContentView(LayoutRes2.activity_message)
    }

    /**
     * Looks up every view the helpers use and stores it on the activity. The title uses the
     * display name when it is non-empty, otherwise contactName; handleIntent filled both. The
     * first adapter is built here from the intent's peer flags.
     */
    private fun handleView() {
        with(activity) {
            root = findViewById(ResourceIds.view_root_activity_message)
            back = findViewById(ResourceIds.view_activity_title_back)
            cancel = findViewById(ResourceIds.view_activity_title_cancel)
            title = findViewById(ResourceIds.tv_activity_message_title)
            title.text = if (contactDisplayName.isNullOrEmpty()) contactName else contactDisplayName
            background = findViewById(ResourceIds.iv_activity_message_background)
            call = findViewById(ResourceIds.iv_activity_message_rtc_call)
            setting = findViewById(ResourceIds.view_activity_message_setting_container)
            list = findViewById(ResourceIds.rv_activity_message_list)
            adapter = MessageAdapter(
                list, peerId, peerId, isGroup, isCommunity
            )
            swipe = findViewById(ResourceIds.swipe_activity_message_list)
            input = findViewById(ResourceIds.view_activity_msg_input)
            // Computed once here and later passed to fetchBackgroundToRemote as the height.
            backgroundHeight = bgHelper.initBackgroundHeight()
            // Unread badge bound to the back button, starting at 0 and offset from the start edge;
            // refreshUnread later sets its number.
            titleBadge = WmBadgeView(this@MessageViewInitHelper.activity).setBadgeNumber(0)
                .setBadgeBackgroundColor(getColor(ColorIds.gray_d5d5d5))
                .setBadgeTextSize(13f, true)
                .setBadgeTextColor(getColor(ColorIds.black))
                .setTextBold(false)
                .setBadgeGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                .setGravityOffset(35f, 0f, true)
                .setShowShadow(false)
                .bindTarget(back)
            // MLT相关
            mltBubble = findViewById(ResourceIds.view_mlt_download_bubble)
            // mltBack, mltDelete and mltDeleteConfirm get clickHelper listeners in handleListener;
            // handleMltBubble fills the text views.
            mltBack = findViewById(ResourceIds.view_mlt_bubble_back)
            mltProcessing = findViewById(ResourceIds.view_mlt_bubble_processing)
            mltProcessFile = findViewById(ResourceIds.tv_message_mlt_bubble_processing_file_name)
            mltProcessDetail = findViewById(ResourceIds.tv_message_mlt_bubble_processing_detail)

            mltRemove = findViewById(ResourceIds.view_mlt_bubble_remove)
            mltRemoveFile = findViewById(ResourceIds.tv_message_mlt_bubble_remove_confirm_file_name)
            mltDelete = findViewById(ResourceIds.view_mlt_bubble_delete)
            mltDeleteConfirm = findViewById(ResourceIds.view_mlt_bubble_remove_confirm)
            // This dialog is handed to handleInviteLink when a scanned invite link is opened.
            loadingDialog = FullScreenLoadingDialog(activity)
        }
    }

    /**
     * Attaches listeners to the views found in handleView. clickHelper serves as click,
     * layout-change, space-click and input listener, and keyboardHelper receives keyboard changes
     * from the root. hotFire does not run this again because the views stay the same.
     */
    private fun handleListener() {
        with(activity) {
            // 监听键盘弹出
            root.keyBoardObservable.register(keyboardHelper)
            back.setOnClickListener(clickHelper)
            cancel.setOnClickListener(clickHelper)
            input.addOnLayoutChangeListener(clickHelper)
            list.addOnLayoutChangeListener(clickHelper)
            // A new scroll helper is created for the activity, and setInput links the list to the
            // input view.
            list.addOnScrollListener(MessageScrollHelper(this@MessageViewInitHelper.activity))
            list.setInput(input)
            list.setOnSpaceClickListener(clickHelper)
            input.setInputListener(clickHelper)
            setting.setOnClickListener(clickHelper)
            mltBack.setOnClickListener(clickHelper)
            mltDelete.setOnClickListener(clickHelper)
            mltDeleteConfirm.setOnClickListener(clickHelper)
        }
    }

    /**
     * Registers clickHelper for taps and long presses on message parts by view id, then attaches
     * the adapter and sets up pull-to-refresh. The whole method is skipped when AppStatusManager
     * reports the app state as invalid; in that case setAdapter is not called here.
     */
    private fun handleAdapter() {
        if (AppStatusManager.isAppInvalid()) return
        with(activity) {
            adapter.setOnMessageClickListener(clickHelper)
            adapter.registerViewClickListener(ResourceIds.iv_msg_list_item_avatar, clickHelper)
            // Long press on an avatar is registered only outside community chats.
            if (!isCommunity) adapter.registerViewLongClickListener(
                ResourceIds.iv_msg_list_item_avatar, clickHelper
            )

            adapter.registerViewClickListener(ResourceIds.cv_msg_list_left_item_bubble, clickHelper)
            adapter.registerViewClickListener(ResourceIds.cv_msg_list_right_item_bubble, clickHelper)
            adapter.registerViewClickListener(ResourceIds.view_msg_list_item_check, clickHelper)

            adapter.registerViewClickListener(
                ResourceIds.dp_msg_list_item_progress_container, clickHelper
            )
            adapter.registerViewClickListener(ResourceIds.dp_msg_list_item_progress, clickHelper)
            adapter.registerViewClickListener(ResourceIds.view_msg_list_item_file_container, clickHelper)
            adapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_file_container, clickHelper
            )

            // mlt分片upload图片 卡片点击 长按事件
            adapter.registerViewClickListener(
                ResourceIds.view_msg_list_item_image_mlt_container, clickHelper
            )
            adapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_image_mlt_container, clickHelper
            )

            adapter.registerViewClickListener(ResourceIds.iv_msg_list_left_item_image, clickHelper)
            adapter.registerViewLongClickListener(ResourceIds.iv_msg_list_left_item_image, clickHelper)
            adapter.registerViewClickListener(ResourceIds.iv_msg_right_item_image, clickHelper)
            adapter.registerViewLongClickListener(ResourceIds.iv_msg_right_item_image, clickHelper)

            adapter.registerViewClickListener(ResourceIds.view_msg_list_item_music_container, clickHelper)

            // 回复自定义控件 点击
            adapter.registerViewClickListener(ResourceIds.cus_msg_list_left_item_quote, clickHelper)
            adapter.registerViewClickListener(ResourceIds.cus_msg_list_right_item_quote, clickHelper)

            // 回复自定义控件 长按
            adapter.registerViewLongClickListener(ResourceIds.cus_msg_list_left_item_quote, clickHelper)
            adapter.registerViewLongClickListener(ResourceIds.cus_msg_list_right_item_quote, clickHelper)

            // 音频消息长按事件
            adapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_music_container,
                clickHelper
            )

            // 视频消息点击 长按事件
            adapter.registerViewClickListener(
                ResourceIds.view_msg_list_item_video_cover_container,
                clickHelper
            )
            adapter.registerViewLongClickListener(
                ResourceIds.view_msg_list_item_video_cover_container,
                clickHelper
            )

            // 文本消息长按事件
            adapter.registerViewLongClickListener(ResourceIds.cv_msg_list_left_item_bubble, clickHelper)
            adapter.registerViewLongClickListener(ResourceIds.cv_msg_list_right_item_bubble, clickHelper)

            // 链接分享卡片按钮点击事件
            adapter.registerViewClickListener(
                ResourceIds.iv_msg_univ_link_share_view_button,
                clickHelper)

            list.setAdapter(adapter, true)
            swipe.setColorSchemeResources(ColorIds.blue_common)
            // Pull to refresh asks for older messages, starting one below the smallest timestamp
            // in the adapter; for example, 5000 becomes 4999, so the search begins just before the
            // oldest loaded message. With no timestamp the spinner is only stopped. Otherwise the
            // moreMsgList observer stops it when results arrive.
            swipe.setOnRefreshListener {
                // pull to refresh
                Timber.d("swipe on refresh")
                val lastDataTimestamp = adapter.minTimeStampOfList
                if (lastDataTimestamp != null) {
                    model.getMoreMessage(
                        peerId,
                        lastDataTimestamp - 1,
                        0,
                        20,
                        false, isGroup, isCommunity
                    )
                } else swipe.isRefreshing = false
            }
        }
    }

    /**
     * Copies launch extras onto the activity. Missing extras fall back to false, -1 or an empty
     * name, and a missing display name falls back to contactName.
     */
    private fun handleIntent() {
        with(activity) {
            fromGreeting = intent.getBooleanExtra("intent_from_greeting", false)
            intentFromRoute = intent.getBooleanExtra("intent_from_route", false)
            fromPeerId = intent.getIntExtra("intent_peer_last_conversation", -1)
            peerId = intent.getIntExtra("intent_peer_id", -1)

            contactName = intent.getStringExtra("intent_peer_name") ?: ""
            contactDisplayName =
                intent.getStringExtra("intent_peer_display_name") ?: contactName

            // 由通知启动且应用状态无效时 重新启动应用
            if (intent.getBooleanExtra("intent_from_notification", false)
                and AppStatusManager.isAppInvalid()
            ) {
                // Launched from a notification while the app state is invalid, BootActivity is
                // started; the remaining extras below are still read afterwards.
                BootActivity.launch(this@MessageViewInitHelper.activity)
            }
            isGroup = intent.getBooleanExtra("intent_peer_is_group", false)
            isCommunity = intent.getBooleanExtra("intent_peer_is_community", false)
            backPressedToMain = intent.getBooleanExtra("intent_back_pressed_to_main", false)
            fromCommunityCreate = intent.getBooleanExtra("intent_from_community_create", false)
        }
    }

    // add a debounce when multiple messages came in at the same time
    private fun debounceNewMessages(message: Message) {
        // Works only while the adapter is marked busy, which the new-message observer sets for
        // messages not sent from this device, and only while no pop menu is open. Each call
        // cancels the previous job and schedules a new one 600 ms later that clears the busy flag
        // and refreshes avatars. So a burst of messages arriving less than 600 ms apart ends in
        // one refresh, 600 ms after the last one.
        if (!MessageAdapter.isBusy) return
        if (activity.adapter.isPopMenuShowing) return
        newMessageDebounceTask?.cancel()
        newMessageDebounceTask = with(activity) {
            mainThreadDelay(600) {
                MessageAdapter.isBusy = false
                refreshAvatarAndNamePartly(message)
            }
        }
        newMessageDebounceTask?.start()
    }

    private fun handleAdjustPanHelper() {
    }

    /**
     * Subscribes to LiveEventBus keys through the observe extension, with the typed payload
     * available as this inside each block. Apart from a few global keys, each handler first
     * returns unless the top chat activity shows this peer.
     */
    private fun handleEvent() {
        with(activity) {
            observe("event_message_pop_menu_toggle", Boolean::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                // Stores the pop-menu flag that debounceNewMessages and refreshAvatarAndNamePartly
                // check before refreshing anything.
                this?.let { adapter.isPopMenuShowing = it }
            }
            observe("event_toggle_master_mode", Boolean::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                // Any non-null value, true or false, leads here. The screen is left unless the
                // settings bind this contact to normal mode.
                this?.let {
                    Timber.d("MessageActivity observe master mode, just exit")

                    if (!SettingRepository.isContactBindToNormalMode(peerId)) {
                        onBackPressed()
                    }
                }
            }
            observe("osne_event_version_changed", EventBackGroundChanged::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != activity.peerId) return@observe
                // Applies the new background only when the event names this chat's peer.
                if (this != null && this.peerId == activity.peerId) bgHelper.handleBackgroundUri(this.uri)
            }

            observe("event_background_fetch_bitmap_from_cache", Uri::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                // A null Uri means no cached background. Outside community chats nothing is done;
                // in a community chat the peer's avatar bytes are used as the background instead.
                if (this == null) {
                    if (!isCommunity) return@observe

                    lifecycleScope.launch(Dispatchers.IO) {
                        // Runs on the IO dispatcher inside lifecycleScope, so onDestroy's scope
                        // cancellation also stops this work.
                        val avatarByteArray = getAvatar(peerId)

                        if (!bytesValid(avatarByteArray)) {
                            return@launch
                        }

                        // An avatar under 1000 bytes that the native holder reports as
                        // default-generated is skipped, and the background stays unchanged.
                        if (avatarByteArray!!.size < 1000 && NativeClassHolder.instance.osnMediaIsDefaultGenerated(
                                avatarByteArray
                            )
                        ) {
                            // 默认生成的头像 不处理
                            return@launch
                        }

                        // The cache name comes from the MD5 of the base64 form of the bytes. The
                        // same avatar therefore maps to the same file and is written only once,
                        // while a changed avatar gets a new file name.
                        val avatarSignature = "avatar_" + avatarByteArray.encode64().md5()
                        val fileAvatar: File =
                            FileCacheManager.getPeerFile(peerId, "$avatarSignature.webp")
                        // bg_<peerId>.webp is the same file handleBackground checks first, so
                        // writing it here lets the next resume show the background from cache.
                        val fileBg: File =
                            FileCacheManager.getPeerFile(peerId, "bg_$peerId.webp")
                        val exists = fileAvatar.exists()
                        Timber.d("job is null outSide path:[${fileAvatar.absolutePath}] exists:[$exists]")
                        if (!exists) {
                            fileAvatar.writeBytes(avatarByteArray)
                        }

                        // The view update switches to the main thread; the file writes stay on IO.
                        withContext(Dispatchers.Main)
                        {
                            bgHelper.handleBackgroundUri(Uri.fromFile(fileAvatar))
                        }

                        if (!fileBg.exists()) {
                            // write temp file for background fetch
                            fileBg.writeBytes(avatarByteArray)
                        }
                    }
                } else bgHelper.handleBackgroundUri(this)
            }

            // Clears only when the payload equals this chat's peer. After emptying the adapter and
            // updating community state, it posts true on the result key without delay.
            observe("event_clear_chat_history", Int::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (peerId != this) return@observe
                adapter.items.clear()
                adapter.notifyDataSetChanged()
                communityHelper.handleSpaceChatHistoryClearedSucceed()
                LiveEventBus.get("EVENT_CLEAR_CHAT_HISTORY_RESULT", Boolean::class.javaObjectType)
                    .postDelay(true, 0)
            }

            // The throttle check comes before the top-activity check, so an event meant for
            // another chat still opens the one-second window. Further events inside the window are
            // dropped, and an empty path sends nothing.
            observe("event_camera_taking_photo_success", String::class.java) {
                if (throttleCapture) return@observe
                throttleCapture = true
                countDownTimer.start()
                Timber.d("WmCamera captureSuccess, receive event")
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (this.isNullOrEmpty()) return@observe
                // The path string is used both as a file Uri and as the second PhotoData argument.
                MessageRepository.sendPhoto(this@MessageViewInitHelper.activity, peerId, PhotoData(Uri.fromFile(File(this)), this))
            }

            observe("event_camera_record_video_success", String::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (this.isNullOrEmpty()) return@observe
                MessageRepository.sendFile(this@MessageViewInitHelper.activity, peerId, this)
            }

            // Central new-message handler. The busy flag is set for every message, even one for
            // another chat: true unless it came from this device. Messages for another chat then
            // stop here, and a recall action goes to handleMessageRecall instead of being added as
            // a row.
            observe("event_new_message", Message::class.java) {
                if (this == null) return@observe
                MessageAdapter.isBusy = !(this.isSelfDevice)
                if (chat == null || chat != peerId) return@observe

                if ((action != null) && (action == ChatConstants.ACTION_RECALL)) {
                    handleMessageRecall(this)
                    return@observe
                }

                // In one-to-one chats, a message from someone else sets the title to the sender's
                // name.
                if (!fromSpace && !fromGroup && sender != AppConstants.SELF_ID) {
                    title.text = senderName
                }
                // The adapter adds the message and avatars are refreshed at once;
                // debounceNewMessages schedules one more refresh after the burst.
                adapter.handleNewMessage(this)
                refreshAvatarAndNamePartly(this)
                debounceNewMessages(this)
                // A message with a data file or an MLT file starts the matching download check on
                // the main thread.
                this.content?.let {
                    if (it.dataFile != null) mainThreadDelay {
                        fileHelper.checkDownloadHvsTask()
                    }
                }
                this.content?.let {
                    if (it.dataFileMlt != null) mainThreadDelay {
                        fileHelper.checkDownloadMltTask()
                    }
                }
            }
            // Global key: the unread badge is refreshed even when this chat is not in front.
            observe("event_unread_message_updated", Boolean::class.java) {
                if (this == true) initHelper.refreshUnread()
            }
            observe("event_set_display_name_succeed", String::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (!TextUtils.isEmpty(this)) {
                    title.text = this
                }
            }
            // A successful forward ends select mode by clicking cancel.
            observe("event_forward_message_result", Boolean::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (true == this) {
                    cancel.performClick()
                }
            }
            // Same as the forward result above, plus a success toast 500 ms later.
            observe("event_forward_message_result_oversize_to_space", Boolean::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (true == this) {
                    cancel.performClick()
                    mainThreadDelay(500) {
                        toastSucceed()
                    }
                }
            }
            observe("event_clear_input_focus", Boolean::class.java) {
                if (true == this) {
                    input.clearInputFocus()
                }
            }
            // Progress events update the MLT bubble; the end event passes null, which hides it.
            observe("event_mlt_preparing", WmEvent::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                refreshMltDownloadBubble(this)
            }
            observe("event_mlt_preparing_end", Boolean::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                timber.log.Timber.d("EventBus send event onEvent osne_event_message_prepared receiving event")
                refreshMltDownloadBubble(null)
            }
            // Leaves the chat when the deleted contact is the one shown here.
            observe("event_contact_deleted", Int::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                // 当前聊天的户头删除 返回
                if (this != null && this == peerId) {
                    onBackPressed()
                }
            }
            observe("event_my_avatar_changed", Boolean::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (true == this) adapter.refreshAvatarOnly()
            }
            observe("event_mlt_add_task", Boolean::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (true == this) fileHelper.checkDownloadMltTask(false, true)
            }
            // A positive value refreshes just that MLT row; null, zero or negative values are
            // ignored.
            observe("event_mlt_message_download_toggle", Long::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (this != null && this > 0) adapter.refreshSingleMltMessage(this)
            }
            observe("event_hvs_message_download_toggle", Long::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (this != null && this > 0) adapter.refreshSingleHvsMessage(this)
            }
            // Fetches the contact again only when the changed profile is this positive peer; the
            // contactUser observer then applies it through handleContact.
            observe("osne_event_contact_profile_changed", WmEvent::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                if (this == null) return@observe
                params?.peer?.let {
                    if (it > 0 && it == peerId) {
                        personalViewModel.fetchContactUser(it)
                    }
                }
            }
            observe("event_chats_action_tiny_group_any", Int::class.java) {
                if (AppStatusManager.getTopChatActivity()?.peerId != peerId) return@observe
                responseGlobalChatsAction(this)
            }
            // Global key: any non-null payload, including false, releases audio and cancels and
            // resets the voice panel.
            observe("event_stop_all_media", Boolean::class.java) {
                if (this != null) {
                    audioHelper.release()
                    input.voicePanel.apply {
                        cancel()
                        reset()
                    }
                }
            }
        }
    }

    /**
     * Handles a recall notice, and returns unless the app state is valid and developer mode is on.
     * The recalled message is looked up by the quoted timestamp and CRC. If the notice has no
     * quote or no loaded message matches, nothing happens.
     */
    private fun handleMessageRecall(message: Message) {
        if (AppStatusManager.isAppInvalid()) return
        if (!isDeveloperMod()) return
        with(activity) {
            val quotePair = message.content?.quote
            if (quotePair != null) {
                val quotedMessage =
                    adapter.getMessageByTimeAndSenderCrc(
                        quotePair.timestamp, quotePair.msgCrc
                    ) ?: return
                // The stored message is flagged as recalled before it is posted, so listeners
                // receive it with the flag set.
                quotedMessage.recalled = true
                // 通知撤回消息
                LiveEventBus.get("event_recall_message_received", Message::class.java)
                    .postDelay(quotedMessage, 0)
                // 释放音频
                audioHelper.release(quotedMessage)
                // 清除大文件撤回消息的本地缓存
                handleMltMessageRecall(message)
                // 清除图片&文件撤回消息的本地缓存
                handleHvsMessageRecall(message)
                // Removes the row from the UI; a full dataset refresh then follows on the main
                // thread.
                adapter.performRealSingleDeleteUI(quotedMessage)
                timber.log.Timber.d("recall message received outside message:timestamp[${message.timeStamp}], crc[${message.msgCrc}]")
                timber.log.Timber.d("recall message received quoted message:timestamp[${quotedMessage.timeStamp}], crc[${quotedMessage.msgCrc}]")

                mainThreadDelay {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Deletes the local HVS file only for content whose isBigFile is false; null content or a big
     * file returns early.
     */
    private fun handleHvsMessageRecall(message: Message) {
        with(message) {
            if (content?.isBigFile != false) return@with
            val hvsMessageFile = File(hvsFilePath)
            if (hvsMessageFile.exists()) {
                hvsMessageFile.delete()
            }
        }
    }

    /**
     * Returns only when isBigFile is false, so null content goes on with an empty hash. The local
     * file is deleted only when DownloadRepository reports the queue item as removed.
     */
    private fun handleMltMessageRecall(message: Message) {
        with(message) {
            if (content?.isBigFile == false) return@with
            val metaData = content?.dataFileMlt?.metaDataInfo?.hash ?: ""
            if (DownloadRepository.removeDownloadItem(metaData)) {
                // 队列删除成功后 文件本地删除
                val mltMessageFile = File(mltFilePath)
                if (mltMessageFile.exists()) {
                    mltMessageFile.delete()
                }
            }
        }
    }

    // 展示PopMenu时 不刷新头像和名字
    private fun refreshAvatarAndNamePartly(message: Message?) {
        // Does nothing for null or while a pop menu is open. Otherwise refreshAvatarOnly runs on
        // the main thread through lifecycleScope, so it is dropped if the activity is destroyed
        // first.
        if (message == null) return
        with(activity) {
            if (adapter.isPopMenuShowing) return
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    adapter.refreshAvatarOnly()
                }
            }
        }
    }

    /**
     * Reacts only to this chat's peer. After a list.post, the contact lookup runs on
     * Dispatchers.Default, and the title is set on the main thread only when a contact is found.
     */
    private fun responseGlobalChatsAction(observePeer: Int?) {
        with(activity) {
            if (observePeer == null || observePeer != peerId) return
            list.post {
                // 重新获取联系人信息 刷新标题
                lifecycleScope.launch(Dispatchers.Default) {
                    val chat = ConnectionRepository.fetchContactInfo(peerId)
                    withContext(Dispatchers.Main) {
                        if (chat != null) title.text = getContactName(chat.name, chat.displayName)
                    }
                }
            }
        }
    }

    /**
     * A null event or an event without params hides the bubble; otherwise handleMltBubble decides
     * what to show.
     */
    private fun refreshMltDownloadBubble(wmEvent: WmEvent?) {
        timber.log.Timber.d("EventBus send event onEvent osne_event_message_prepared refreshMltDownloadBubble")
        val wmEventParams = wmEvent?.params
        if (wmEvent == null || wmEventParams == null) {
            hideMltProcessingBubble()
            return
        }

        handleMltBubble(wmEventParams, wmEvent)
    }

    /**
     * Called by coldFire and again by hotFire, each time with the activity's current peerId.
     */
    private fun handleMltBubbleInit() {
        MessageRepository.messagePrepareTaskExclusive(activity, activity.peerId)
    }

    /**
     * Ignores events for other chats, and hides the bubble on MESSAGE_PREPARED. Otherwise it shows
     * the bubble, stores the event as mltDeleteConfirm's tag for the confirm click, and shows memo
     * as the file name in both text views.
     */
    private fun handleMltBubble(params: WmEventParams, wmEvent: WmEvent) {
        with(activity) {
            if (params.chat == null || params.chat != peerId) return
            if (wmEvent.eventId != null && wmEvent.eventId == OsnEventType.MESSAGE_PREPARED) {
                hideMltProcessingBubble()
                return
            }
            showMltProcessingBubble()
            mltDeleteConfirm.tag = wmEvent
            mltProcessFile.text = params.memo
            mltRemoveFile.text = params.memo

            // progress is divided by 10, so 455 shows as " processing 45.5%". One is subtracted
            // from pendingItems: 3 adds ", 2 files waiting", 2 adds ", 1 file waiting", and 1,
            // less or null adds nothing.
            var detailProgress = " processing ${params.progress!! / 10f}%"
            val leftFilesCount = params.pendingItems
            if (leftFilesCount != null) {
                when {
                    leftFilesCount >= 3 -> detailProgress += ", ${leftFilesCount - 1} files waiting"
                    leftFilesCount == 2 -> detailProgress += ", ${leftFilesCount - 1} file waiting"
                    else -> {}
                }
            }
            mltProcessDetail.text = detailProgress
            timber.log.Timber.d("bubble content: $detailProgress")
        }
    }

    /**
     * Animates in only when the bubble is not already visible, so repeated progress events do not
     * replay the fade. The empty placeholder is toggled on, and the list is scrolled to position 0
     * on the main thread.
     */
    private fun showMltProcessingBubble() {
        with(activity) {
            if (mltBubble.visibility != View.VISIBLE) {
                adapter.toggleEmptyPlaceHolder(true)
                YoYo.with(Techniques.FadeInUp)
                    .duration(200)
                    .onStart {
                        mltBubble.visibility = View.VISIBLE
                    }
                    .playOn(mltBubble)
                mainThreadDelay {
                    list.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Always plays the fade out, even when the bubble is already hidden. When it ends, the bubble
     * is hidden and mltBack is clicked, so clickHelper returns the bubble views to their normal
     * state.
     */
    private fun hideMltProcessingBubble() {
        with(activity) {
            adapter.toggleEmptyPlaceHolder(false)
            YoYo.with(Techniques.FadeOutDown)
                .duration(200)
                .onEnd {
                    mltBubble.setVisible(false)
                    // reset state when bubble invisible
                    mltBack.performClick()
                    timber.log.Timber.d("EventBus send event onEvent osne_event_message_prepared hideMltProcessingBubble")
                }
                .playOn(mltBubble)
            mainThreadDelay {
                list.scrollToPosition(0)
            }
        }
    }

    /**
     * Attaches the view-model observers and starts the first loads. fetchInitMessages runs right
     * after the startMsgList observer is in place, and updateMultiSelectMode(false) runs right
     * after the isSelectMode observer, so the initial state goes through that observer. Contact
     * data is fetched last.
     */
    private fun handleViewModel() {
        with(activity) {
            model.startMsgList.observe(activity) {
                if (it == null) return@observe
                Timber.d("message init time consume fetch startMsgList[${System.currentTimeMillis() - timestampInit}ms]")
                // The first page goes in as an initial load and scrolls to position 0. isFirstLoad
                // is then cleared, so later emissions are plain appends.
                adapter.addToEnd(it, isFirstLoad)
                if (isFirstLoad) list.layoutManager?.scrollToPosition(0)
                isFirstLoad = false
                // 刷新可能存在的插入
                communityHelper.handleSpaceDismissInserted()
                communityHelper.handleSpaceAnnouncementInsert()
                // 初始化message后 开启downloadTask
                fileHelper.checkDownloadHvsTask()
                // 初始化message后 开启downloadTask
                fileHelper.checkDownloadMltTask(true)
            }
            fetchInitMessages()
            model.moreMsgList.observe(activity) {
                // Older messages are appended; a null or empty result only stops the spinner.
                if (!it.isNullOrEmpty()) {
                    adapter.addToEnd(it, false)
                    // 打印时间戳
                    for (item in adapter.items) {
                        if (item.item is Message) {
                            val timeStamp = (item.item as Message).timeStamp.toString()
                            val date = Date((item.item as Message).timeStamp!!)
                            val format = DateFormatter.format(
                                date,
                                DateFormatter.Template.STRING_WHOLE
                            )
                            Timber.d("timestamp:$timeStamp ,  format:$format")
                        }
                    }
                    // 加载后续Messages后 开启downloadTask
                    fileHelper.checkDownloadHvsTask()
                    // 加载后续Messages后 开启downloadTask
                    fileHelper.checkDownloadMltTask(true)
                }
                // The pull-to-refresh spinner is stopped on every emission, with or without
                // results.
                swipe.isRefreshing = false
            }
            model.downloadResult.observe(activity) {
                if (it) toastSucceed()
            }
            model.deleteTimestamps.observe(activity) {
                if (it == null) return@observe
                adapter.performRealMultiDelete(it)
            }
            model.deletedSingleItem.observe(activity) {
                // A null single-delete result means the delete failed and shows the failure toast.
                if (it == null) {
                    toast(getString(StringResourceIds.DELETE_FAILED))
                    return@observe
                }
                adapter.performRealSingleDeleteUI(it)
            }
            // Select mode hides back, badge and setting, shows cancel and the multi bar, and
            // clears input focus. Leaving it restores those views and clears the chosen messages.
            // Both branches reset the adapter's item state.
            model.isSelectMode.observe(activity) {
                if (it) {
                    input.hideQuote()
                    input.showMulti()
                    back.visibility = View.INVISIBLE
                    (titleBadge as WmBadgeView).visibility = View.INVISIBLE
                    setting.visibility = View.INVISIBLE
                    cancel.visibility = View.VISIBLE
                    adapter.resetItem()
                    input.clearInputFocus()
                } else {
                    input.hideMulti()
                    cancel.visibility = View.GONE
                    back.visibility = View.VISIBLE
                    setting.visibility = View.VISIBLE
                    (titleBadge as WmBadgeView).visibility = View.VISIBLE
                    adapter.resetItem()
                    model.clearMultiChosenMessage()
                }
                // 来自问候或社区时 不显示未读数
                if (fromGreeting || isCommunity) (titleBadge as WmBadgeView).visibility =
                    View.INVISIBLE
            }
            model.updateMultiSelectMode(false)
            // Handles image viewer actions. The pair holds the action name and an index into
            // imageViewerMessages; an empty list, a null pair or a null index does nothing.
            imageViewerModel.actionEvent.observe(activity) {
                if (imageViewerMessages.isEmpty()) return@observe
                if (it == null) return@observe
                if (it.second == null) return@observe
                val message = imageViewerMessages[it.second as Int]
                // Big files use mltFilePath directly for save, forward and share.
                if (message.content?.isBigFile == true) {
                    when (it.first) {
                        "download_clicked" -> {
                            saveMediaFileToGallery2(
                                activity,
                                message.mltFilePath,
                                message.content?.dataFileMlt?.desc?.name
                            )
                        }
                        "forward_clicked" -> {
                            val paths = ArrayList<String>()
                            paths.add(message.mltFilePath)
                            ChooseContactUserActivity.startSharing(activity, paths)
                        }
                        "attach_clicked" -> {
                            FileShareUtils.shareFile(activity, File(message.mltFilePath))
                        }
                    }
                } else {
                    // Other media resolve a cached file: a data file through FileUtils by its
                    // offloaded id and name, otherwise the HD photo's offloaded id through
                    // FileCacheManager, otherwise null.
                    val file = when {
                        message.content!!.dataFile != null -> {
                            with(FileUtils) {
                                getCachedHvsFile(
                                    message.content!!.dataFile!!.raw!!.offloaded!!,
                                    message.content!!.dataFile!!.desc!!.name!!
                                )
                            }
                        }
                        else -> message.content?.dataPhoto?.hd?.offloaded?.let {
                            FileCacheManager.getCachedImage(it)
                        }
                    }
                    when (it.first) {
                        "download_clicked" -> {
                            // The save name is the data file's name when present. Otherwise it is
                            // the current milliseconds with .gif for animated or .jpg for still
                            // photos, or empty when the animated flag is unknown, which skips
                            // saving. For example, a still photo without a file name is saved as
                            // <millis>.jpg.
                            val animated = message.content!!.dataPhoto?.metadata?.animated
                            val offlineDescription =
                                if (animated != null)
                                    if (animated)
                                        "${System.currentTimeMillis()}.gif"
                                    else
                                        "${System.currentTimeMillis()}.jpg"
                                else ""

                            val name = message.content!!.dataFile?.desc?.name ?: offlineDescription
                            if (name.isNotEmpty()) {
                                saveMediaFileToGallery2(
                                    activity,
                                    file?.absolutePath,
                                    name
                                )
                            }
                        }
                        "qr_clicked" -> handleQrDetectResult(message)
                        "forward_clicked" -> {
                            // The shared cache list holds only this message for the startForward
                            // call and is emptied again right after it.
                            ConnectionRepository.cacheMessages.clear()
                            ConnectionRepository.cacheMessages.add(message)
                            ChooseContactUserActivity.startForward(activity, ConnectionRepository.cacheMessages)
                            ConnectionRepository.cacheMessages.clear()
                        }
                        "attach_clicked" -> {
                            FileShareUtils.shareFile(activity, file)
                        }
                    }
                }
            }
            // Updates the multi-select bar on the input's next post. With no selection, forward
            // and delete are both disabled and the no-selection text is passed. Otherwise delete
            // is enabled, and forward is enabled only when no audio, downloading or
            // MLT-downloading message is chosen.
            model.multiChosenMsgList.observe(activity) {
                if (input == null) {
                    input = findViewById(ResourceIds.view_activity_msg_input)
                    return@observe
                }
                var toastContent = ""
                if (it.isNullOrEmpty()) input.post {
                    // 未选择任何消息时 转发删除都是灰色
                    toastContent = getString(StringResourceIds.NO_MESSAGE_SELECTED)
                    input.toggleForwardButtonState(false, toastContent)
                    input.toggleDeleteButtonState(false)
                } else {
                    input.post {
                        // 语音消息 下载消息不支持forward
                        val valid = !(adapter.containsAudio(it) || adapter.containsDownloadingItem(it) || adapter.containsDownloadingMltItem(it))
                        if (!valid) toastContent = getString(StringResourceIds.MSG_TYPE_CANT_BE_FORWARDED)
                        input.toggleForwardButtonState(valid, toastContent)
                        input.toggleDeleteButtonState(true)
                    }
                }
            }
            // Every non-null contact result updates the title, group state and badge through
            // handleContact.
            personalViewModel.contactUser.observe(activity) {
                if (it == null) return@observe
                Timber.d("message init time consume fetch contactUser[${System.currentTimeMillis() - timestampInit}ms]")
                handleContact(it)
            }
        }

        // Initial contact fetch; onStart fetches again each time the screen starts.
        activity.personalViewModel.fetchContactUser(activity.peerId)
    }

    /**
     * Title and contactName come from displayName when it is non-empty, else from name; if both
     * are empty, both keep their old values. A null groupSize becomes 0.
     */
    private fun handleContact(it: Contact) = with(activity) {
        if (!it.displayName.isNullOrEmpty()) {
            title.text = it.displayName
            contactName = it.displayName
        } else if (!it.name.isNullOrEmpty()) {
            title.text = it.name
            contactName = it.name
        }

        groupSize = it.groupSize ?: 0

        // The call button shows only for a non-group, non-community-space contact whose
        // relationship is connected and not public-data-shared, with a positive peer id other than
        // the own id.
        call.setVisible(it.isGroup.not() && it.gender.isCommunitySpace.not() && it.relationship.isPublicDataShared.not() && it.relationship.isConnected() && it.peer!! > 0 && it.peer != AppConstants.SELF_ID)

        // Groups get an ellipsized title with the size appended. Editing is shown unless the group
        // was left, dropped or dismissed, and groupDismissed stores the opposite.
        if (it.isGroup) {
            ellipsizeGroupName(groupSize = it.groupSize, textView = title)
            appendGroupSize(it.groupSize, title, getContactName(it.name, it.displayName))
            val showEdit =
                it.relationship.isGroupLeft.not() && it.relationship.isGroupDropped.not() && it.relationship.isGroupDismissed.not()

            input.showEdit(showEdit)
            groupDismissed = !showEdit

            // For community spaces, the dismissed flag of the space's peer id then sets the
            // input's edit state again.
            if (it.gender.isCommunitySpace) {
                isCommunityDismissed = it.peer!!.isSpaceDismissed
                input.showEdit(!isCommunityDismissed)
            }
        }
        refreshUnread()
    }

    /**
     * Acts only on QR image messages with a non-empty link; an invalid code, then an expired code,
     * each shows a toast and stops. The prefix picks the target: "[[wire.greeting" opens
     * ProfileActivity with the link, and "[[wire.mg" starts AccountMigrateActivity's old-device
     * flow. The three community prefixes go to handleCommunityInviteLink, and the invite scheme
     * head goes to handleInviteLink. Any other link is ignored.
     */
    private fun handleQrDetectResult(message: Message) = with(activity) {
        val needsHandle =
            message.qrLink.isNullOrEmpty().not() && message.isQrImage
        if (!needsHandle) return@with
        if (!message.isQrValid) {
            toast(StringResourceIds.INVALID_QR_CODE_POPUP)
            return@with
        }
        if (message.isQrExpired) {
            toast(StringResourceIds.QR_CODE_EXPIRED)
            return@with
        }
        val qrLink = message.qrLink!!
        when {
            qrLink.startsWith("[[wire.greeting") -> {
                Intent(
                    this@MessageViewInitHelper.activity,
                    ProfileActivity::class.java
                ).let {
                    it.putExtra("intent_string_link", qrLink)
                    it.putExtra("intent_from", 2)
                    this@MessageViewInitHelper.activity.startActivity(it)
                }
            }
            qrLink.startsWith("[[wire.mg") -> {
                AccountMigrateActivity.startOldDeviceMigrate(
                    this@MessageViewInitHelper.activity,
                    qrLink
                )
            }
            qrLink.startsWith("[[wire.community") -> {
                lifecycleScope.launch(Dispatchers.IO) {
                }
                handleCommunityInviteLink(this@MessageViewInitHelper.activity, qrLink, peerId)
            }
            qrLink.startsWith("[[wire.cmmt.feed") -> {
                lifecycleScope.launch(Dispatchers.IO) {
                }
                handleCommunityInviteLink(this@MessageViewInitHelper.activity, qrLink, peerId)
            }
            qrLink.startsWith("[[wire.cmmt.space") -> {
                lifecycleScope.launch(Dispatchers.IO) {
                }
                handleCommunityInviteLink(this@MessageViewInitHelper.activity, qrLink, peerId)
            }
            qrLink.startsWith(getInviteSchemeHead()) -> {
                handleInviteLink(
                    this@MessageViewInitHelper.activity, qrLink, loadingDialog, peerId
                )
            }
        }
    }

    /**
     * Shows the cached background first, then watches the unique work named by the peer id to load
     * it from remote. The old image is cleared and backgroundPath emptied first, so the previous
     * picture does not stay. Runs on every resume.
     */
    private fun handleBackground() = with(activity) {
        Glide.with(background).clear(background)
        backgroundPath = ""
        background.setImageDrawable(null)
        // 先set缓存
        val file = FileCacheManager.getPeerFile(peerId, "bg_${peerId}.webp")
        // Only a non-empty cache file is shown; otherwise the screen waits for the remote load.
        if (file.exists() && file.length() > 0) {
            Timber.d("Message background cache access! Load it to background.")
            bgHelper.handleBackgroundUri(file.toUri())
        } else {
            Timber.d("Message background no cache! Ready to load from remote.")
        }
        // 再 set远端
        val workInfoList =
            WorkManager.getInstance(this@MessageViewInitHelper.activity)
                .getWorkInfosForUniqueWorkLiveData(peerId.toString())
        // Observers of the previous resume's LiveData are removed first, so repeated resumes do
        // not stack observers.
        backgroundWorkInfo?.removeObservers(activity)
        backgroundWorkInfo = workInfoList
        // An empty work-info list triggers one remote fetch. Otherwise each SUCCEEDED entry
        // triggers a fetch, and entries in other states trigger none. The observer runs again
        // whenever the work info changes.
        workInfoList.observe(activity) {
            if (it.isEmpty()) {
                Timber.d("Message background work SUCCEEDED! Load it from remote. peerId[$peerId]")
                model.fetchBackgroundToRemote(
                    peerId,
                    DataKeys.CHAT_BACKGROUND,
                    backgroundHeight
                )
            } else {
                for (it1 in it) {
                    if (it1.state == WorkInfo.State.SUCCEEDED) {
                        Timber.d("Message background work SUCCEEDED! Load it from remote. peerId[$peerId]")
                        model.fetchBackgroundToRemote(
                            peerId,
                            DataKeys.CHAT_BACKGROUND,
                            backgroundHeight
                        )
                    }
                }
            }
        }
    }

    /**
     * timestampInit is passed as the reference time for the first page.
     */
    private fun fetchInitMessages() {
        with(activity) {
            model.getStartMessage(peerId, isGroup, isCommunity, timestampInit)
        }
    }

    /**
     * The badge shows the unread total of every chat except this one. As in the select-mode
     * observer, it stays hidden for chats opened from a greeting or for community chats.
     */
    fun refreshUnread() = with(activity) {
        val unreadCount = ChatListRepository.getTotalUnreadMessageExclude(peerId)
        titleBadge.setBadgeNumber(unreadCount.toInt())
        // 来自问候或社区时 不显示未读数
        if (fromGreeting || isCommunity) (titleBadge as WmBadgeView).visibility = View.INVISIBLE
    }

    /**
     * Fetches the contact again on every start, so changes made on other screens appear on return.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        Timber.d("message init time consume onStart[${System.currentTimeMillis() - timestampInit}ms]")
        activity.personalViewModel.fetchContactUser(activity.peerId)
    }

    /**
     * Each resume runs the announcement insert again and reloads the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        Timber.d("message init time consume onResume[${System.currentTimeMillis() - timestampInit}ms]")
        activity.communityHelper.handleSpaceAnnouncementInsert()
        handleBackground()
    }

    /**
     * For a non-empty list, the first adapter item, if it is a Message, is marked read with its
     * timestamp plus one; for example, 7000 sends 7001. Community chats also post their peer id so
     * the space list refreshes that avatar.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        with(activity) {
            if (adapter.items.isNullOrEmpty()) return@with
            val firstItem = adapter.items[0].item
            if (firstItem is Message) {
                model.markAsRead(peerId, firstItem.timeStamp!! + 1)
            }

            if (isCommunity) {
                val invalidate = peerId
                LiveEventBus.get("event_refresh_space_yours_list_item_avatar", Int::class.javaObjectType)
                    .postDelay(invalidate, 0)
            }
        }
    }

    /**
     * Cancels every lifecycleScope coroutine, including pending avatar, title and background jobs,
     * and the debounce job. It also clears MessageAdapter's class-level busy flag and stops the
     * capture timer, so none of them outlives this screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        with(activity) {
            lifecycleScope.coroutineContext.cancel()
            newMessageDebounceTask?.cancel()
            newMessageDebounceTask = null
            MessageAdapter.isBusy = false
            countDownTimer.cancel()
        }
    }
}
