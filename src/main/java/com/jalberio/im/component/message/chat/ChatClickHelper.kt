/*
 * Routes the user's actions on a ChatActivity's chat screen to screens, downloads, sends and
 * dialogs. One helper object receives message-list taps and long presses, title-bar and
 * attachment-bar buttons, the text-selection popup and the input box's send events. It reads
 * shared state from the activity, such as the multi-select flag, the adapter, the peer id and the
 * file, audio and quote helpers. It registers itself as a lifecycle observer when built and wires
 * all listeners when the activity reaches ON_CREATE. Sending text first rewrites mention spans and
 * then picks a send path from the chat mode.
 */
package com.jalberio.im.component.message.chat

import Peers.AppConstants
import Peers.DownloadState
import app.imageviewer.ImageViewerBuilder
import com.jalberio.im.component.utils.RecyclerClickUtils
import com.jalberio.im.component.utils.extension.handleInviteLink
import com.jalberio.im.component.utils.extension.getFileName
import com.jalberio.im.component.utils.extension.isMessageFileComplete
import com.jalberio.im.component.utils.extension.saveToDownloads
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.tools.ToastUtils
import com.jalberio.im.component.beepay.detail.BpTransDetailActivity
import com.jalberio.im.component.beepay.pin.BpPinResetActivity
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.bottomsheet.DisMsgSettingBottomSheetDialog
import com.jalberio.im.component.commonui.dialog.MultiItemsDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.commonui.textview.select.SelectableTextView
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.group.GroupProfileActivity
import com.jalberio.im.component.map.MapDetailActivity
import com.jalberio.im.component.map.MapSearchActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.FileDetailActivity
import com.jalberio.im.component.message.mention.MentionMessageBlock
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.message.view.ChatInputView
import com.jalberio.im.component.message.view.MessageLinkPreview
import com.jalberio.im.component.message.view.MessageQuoteDetailView
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.universe.SpaceInfoActivity
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.displayName
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.episodeType
import com.jalberio.im.component.utils.extension.hasMltContent
import com.jalberio.im.component.utils.extension.isAeDisabled
import com.jalberio.im.component.utils.extension.isAlritixPeer
import com.jalberio.im.component.utils.extension.isFileDownloaded
import com.jalberio.im.component.utils.extension.isFileMessage
import com.jalberio.im.component.utils.extension.isFullScreenIntentRestricted
import com.jalberio.im.component.utils.extension.isHvsUpload
import com.jalberio.im.component.utils.extension.isMltMessage
import com.jalberio.im.component.utils.extension.isVideoCall
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.runOnMainThread
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toastRes
import com.jalberio.im.component.utils.extension.verifyPinThen
import com.jalberio.im.component.video.WmEpisodePlayerActivity
import com.jalberio.im.component.voip.view.VoipActivity
import app.binding.ChatActivityBinding
import app.binding.ChatTitleBarBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import kotlin.math.abs

/**
 * Holds no state of its own beyond the activity. Each decision reads the activity's flags and
 * helpers at the moment of the event, so a mode change on the activity takes effect on the next
 * tap without notifying this object.
 */
class ChatClickHelper(val activity: ChatActivity) :
    View.OnClickListener,
    SelectableTextView.TextMsgPopupWindowClickListener,
    MessageHolders.OnMessageViewClickListener,
    MessageHolders.OnMessageViewLongClickListener,
    MessageHolders.OnMessageClickListener,
    MessageHolders.OnMessageLongClickListener,
    ChatInputView.InputListener,
    LifecycleEventObserver {
    /**
     * Adding the observer lets the lifecycle deliver ON_CREATE to onStateChanged, which calls
     * initListener. If the activity is already past that state, the lifecycle registry replays the
     * missed events when the observer is added, so the listeners are still wired.
     */
    init {
        activity.lifecycle.addObserver(this)
    }
    
    /**
     * Opens the message's hyperlink through handleInviteLink with the current peer id.
     * handleSpaceSharingClick does the same.
     */
    private fun handleFeedSharingClick(message: Message) {
        val ctx = activity
        val link = message.content?.dataHyperLink?.link ?: ""
        ctx.handleInviteLink(ctx, link, activity.peerId)
    }

    /**
     * Stops audio playback and queues and starts downloads for the message and its quoted
     * original, either of which handleMltStartAndActive may skip. It then opens the file detail
     * screen for the message itself. Downloads are broadcast here, unlike on the media paths.
     */
    fun handleFileClick(message: Message, quotedRealMessage: Message? = null) {
        activity.audioHelper.release()
        handleMltStartAndActive(message)
        handleMltStartAndActive(quotedRealMessage)
        message.content?.dataFileMlt ?: message.content?.dataFile
        FileDetailActivity.startFileDetail(activity, message)
    }
    /**
     * Handles a tap on the progress control of a message that is not an MLT message. For an Hvs
     * upload, the AE prompt shows when isAeDisabled is true; otherwise only a failed upload is
     * acted on. A message that is not an upload reacts only when AE is disabled, and every other
     * case does nothing.
     */
    private fun handleHvsDownloadProgressClick(message: Message) {
        val activity = this.activity
        if (!message.isMltMessage()) {
            if (isHvsUpload(message)) {
                if (isAeDisabled(message)) {
                    activity.fileHelper.showAeDisabledPrompt()
                } else {
                    message.uploadState?.let {
                        // Only progress -1 triggers a retry. The state returned by retryUpload
                        // replaces the old one before the adapter redraws that row. Progress of 0
                        // or more, or a null uploadState, leaves the tap without effect.
                        if (it.progress == -1) {
                            message.uploadState = DownloadRepository.retryUpload(message)
                            activity.adapter.updateUploadingState(message)
                            runOnMainThread {
                                toast("Red Upload Update!")
                            }
                        }
                    }
                }
            } else if (isAeDisabled(message)) {
                activity.fileHelper.showAeDisabledPrompt()
            }
        }
    }
    /**
     * Opens the map detail screen at the message's coordinates, name and address, with the
     * countdown defaulting to 0. It returns true when the message has no location data and nothing
     * is launched, and false after a launch; the bubble click path ignores the result. The message
     * timestamp must be non-null, as the !! requires.
     */
    fun handleLocationClick(message: Message): Boolean {
        val locationData = message.content?.dataLocation ?: return true
        MapDetailActivity.launch(
            activity,
            message.msgCrc,
            locationData.latitude,
            locationData.longitude,
            locationData.altitude,
            locationData.desc?.name,
            locationData.desc?.address,
            message.timeStamp!!,
            message.content?.countdown ?: 0
        )
        return false
    }
    /**
     * Opens the chat image viewer for a media message. Pending file tasks are cancelled and audio
     * is released first. Downloads for the message and its quoted original start without
     * broadcast.
     */
    private fun handleMediaClick(message: Message, quotedRealMessage: Message? = null) {
        activity.fileHelper.cancelAllTasks()
        activity.audioHelper.release()
        handleMltStartAndActive(message, broadcast = false)
        handleMltStartAndActive(quotedRealMessage, broadcast = false)
        // The viewer opens after a 100 ms delay instead of inside the same click callback.
        runDelayed(activity, 100L) {
            ImageViewerBuilder.createChatViewer(activity, message, true).show()
        }
    }
    /**
     * Queues a download, without starting it, for an MLT message whose file is not deleted and
     * whose metadata carries a hash. A message without a hash, or one that is not MLT, is ignored.
     */
    fun handleMltStart(message: Message) {
        if (message.isMltMessage()) {
            val dataFileMlt = message.content?.dataFileMlt
            if (dataFileMlt?.deleted == true) {
                return
            }
            if (dataFileMlt?.metaDataInfo?.hash != null) {
                DownloadRepository.addDownloadTask(message)
            }
        }
    }
    /**
     * Queues and starts a download for a big-file message, and a null message does nothing. A
     * message with MLT content whose file is deleted returns early, and the big-file branch
     * repeats the deleted check. A download starts only when the metadata hash is present, and
     * broadcast is passed through to the repository.
     */
    fun handleMltStartAndActive(message: Message?, broadcast: Boolean = true) {
        if (message != null) {
            if (hasMltContent(message)) {
                if (message.content?.dataFileMlt?.deleted == true) {
                    return
                }
            }
            if (message.content?.isBigFile == true) {
                val dataFileMlt = message.content?.dataFileMlt
                if (dataFileMlt?.deleted == true) {
                    return
                }
                if (dataFileMlt?.metaDataInfo?.hash != null) {
                    DownloadRepository.addDownloadTaskAndStart(message, broadcast)
                }
            }
        }
    }
    /**
     * Toggles a big-file download from its progress control; messages that are not big files are
     * ignored. The lookup runs on the IO dispatcher in the activity's lifecycle scope, so it is
     * cancelled with the activity, and UI work is posted back with runOnMainThread.
     */
    private fun handleMltToggleClick(message: Message) {
        val activity = this.activity
        Logger.d("Debug message download state clicked")
        if (message.content?.isBigFile == true) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val hash = message.content?.dataFileMlt?.metaDataInfo?.hash
                // The state comes from the repository's record for the metadata hash. A null hash
                // or a missing record gives a null state, which falls into the final branch and
                // starts a new download.
                val state = DownloadRepository.fetchDownloadInfoByHash(hash)?.state
                // A running download is toggled by hash and message crc, with 0 used when the crc
                // is null.
                if (state == DownloadState.DOWNLOADING) {
                    DownloadRepository.toggleDownloadTask(hash, true, message.msgCrc ?: 0L)
                    runOnMainThread {
                        Logger.d("message download cancel task: ${message.msgCrc}")
                    }
                } else if (state == DownloadState.COMPLETED) {
                    // A completed download opens the chat viewer unless AE is disabled. When AE is
                    // disabled the tap does nothing and, unlike the final branch, shows no prompt.
                    if (!isAeDisabled(message)) {
                        Logger.d("message download item clicked")
                        runOnMainThread {
                            ImageViewerBuilder.createChatViewer(activity, message, true).show()
                        }
                    }
                } else {
                    // Any state other than DOWNLOADING or COMPLETED, including null, restarts the
                    // download when AE is allowed. Otherwise the AE prompt shows on the main
                    // thread.
                    if (!isAeDisabled(message)) {
                        DownloadRepository.addDownloadTaskAndStart(message, true)
                    } else {
                        runOnMainThread {
                            activity.fileHelper.showAeDisabledPrompt()
                        }
                    }
                }
            }
        }
    }
    /**
     * Opens the original of a quoted message. quoteClick runs on the IO dispatcher in the
     * activity's lifecycle scope, with this helper passed along.
     */
    private fun handleQuoteClick(quotedMessage: Message?) {
        val activity = this.activity
        if (quotedMessage != null) {
            // A chat value of -1 ends the tap in every conversation type.
            if (quotedMessage.chat == -1) {
                return
            }
            // A sender of -1 is accepted only in space and group conversations; in a one-to-one
            // chat it ends the tap.
            if (quotedMessage.sender == -1 && !activity.isSpaceConversation && !activity.isGroupConversation) {
                return
            }
            activity.lifecycleScope.launch(Dispatchers.IO) {
                quoteClick(quotedMessage, activity, this@ChatClickHelper)
            }
        }
    }
    /**
     * Works like handleMediaClick but opens the quote viewer. It first resets the activity's
     * imageViewerSingleQuoteMessages to hold only this message, dropping entries from an earlier
     * quote tap.
     */
    fun handleQuoteMediaClick(message: Message, quotedRealMessage: Message? = null) {
        activity.fileHelper.cancelAllTasks()
        activity.audioHelper.release()

        handleMltStartAndActive(message, broadcast = false)
        handleMltStartAndActive(quotedRealMessage, broadcast = false)

        activity.imageViewerSingleQuoteMessages.clear()
        activity.imageViewerSingleQuoteMessages.add(message)
        runDelayed(activity, 100L) {
            ImageViewerBuilder.createQuoteViewer(activity, message).show()
        }
    }
    private fun handleSpaceSharingClick(message: Message) {
        val ctx = activity
        val link = message.content?.dataHyperLink?.link ?: ""
        ctx.handleInviteLink(ctx, link, activity.peerId)
    }
    /**
     * Keeps the newest messages in view when the input box moves; diff is positive when the box's
     * top moved up. A rise of at least 50 dp scrolls to the bottom. For example, oldTop 2000 and
     * top 1400 give a diff of 600, which passes dpToPx(50) = 150 on a density-3 screen. While the
     * text field is focused, any move under 20 dp in either direction, including no move, also
     * scrolls. Multi-select mode suppresses both.
     */
    private fun onInputLayoutChange(top: Int, oldTop: Int) {
        if (!activity.isMultiChosenMode) {
            val diff = oldTop - top
            if (diff >= dpToPx(50)) {
                Logger.d("MessageActivity onLayoutChange smoothScrollToPosition " + 0 + ", top=" + top + ", oldTop:" + oldTop)
                activity.adapter.scrollToBottom(true)
            } else if (activity.binding.editBox.input.isFocused && abs(diff) < dpToPx(20)) {
                activity.adapter.scrollToBottom(true)
            }
        }
    }
    /**
     * A long press on the voice panel goes to the audio helper. It returns false, so the long
     * click is reported as not consumed.
     */
    private fun initListenerLongClick(): Boolean {
        activity.audioHelper.performAudioLongClick()
        return false
    }
    /**
     * Wires the title bar's debug entry. A tap steps the stored debug upload progress, and a long
     * press logs a fixed event string.
     */
    private fun initListenerBindBar(titleBinding: ChatTitleBarBinding, activity: ChatActivity) {
        titleBinding.debugEntry.setOnClickListener {
            initListenerBarClick(activity)
        }

        titleBinding.debugEntry.setOnLongClickListener {
            initListenerBarLongClick("{\"event\":\"osne_event_message_preparing\",\"evt\":15,\"params\":{\"app\":1,\"chat\":1234224557,\"cookie\":1755766790388,\"handle\":474138932336,\"memo\":\"1107wiremin_develop.apk\",\"operation\":2,\"pending_items\":1,\"progress\":0}}\n")
        }
    }
    /**
     * The KV type is fixed to DEFAULT, so both when expressions pick defaultKv. An unset key reads
     * as -3, the start of the cycle. Values outside the listed cases, such as 1000 or -4, are left
     * unchanged.
     */
    private fun initListenerBarClick(activity: ChatActivity) {
        val localKv = KvType.DEFAULT
        val kv = when (localKv) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val debugProgress = kv.getInt("KV_DEBUG_UPLOADING_PROGRESS", -3)
        Logger.verbose("kv cache getKV[KV_DEBUG_UPLOADING_PROGRESS, $debugProgress] type[$localKv]")
        // Cycle the debug progress value: -3 -> -2 -> -1 -> 500 -> -3
        when (debugProgress) {
            -3 -> putKv("KV_DEBUG_UPLOADING_PROGRESS", -2)
            -2 -> putKv("KV_DEBUG_UPLOADING_PROGRESS", -1)
            -1 -> putKv("KV_DEBUG_UPLOADING_PROGRESS", 500)
            in 0..<1000 -> putKv("KV_DEBUG_UPLOADING_PROGRESS", -3)
        }
        // After the value changes, the file helper re-checks Hvs upload tasks. The value is then
        // read back, so the toast shows what is actually stored.
        activity.fileHelper.checkUploadHvsTask()
        val currentKv = when (localKv) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val currentProgress = currentKv.getInt("KV_DEBUG_UPLOADING_PROGRESS", -3)
        Logger.verbose("kv cache getKV[KV_DEBUG_UPLOADING_PROGRESS, $currentProgress] type[$localKv]")
        val info = "Debug Uploading Progress: $currentProgress"
        ToastUtils.s(this.activity, info)
    }
    /**
     * Logs the given text on the IO dispatcher and returns true, so the long press counts as
     * consumed and no click follows it.
     */
    private fun initListenerBarLongClick(s1: String): Boolean {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            Logger.d("debug preparing event: $s1")
        }
        return true
    }
    /**
     * Wires every listener on the chat binding and returns it. Each call adds another
     * layout-change listener to the edit box, so it runs once, from ON_CREATE in onStateChanged.
     */
    fun initListener(): ChatActivityBinding {
        val activity = this.activity
        val binding = activity.binding

        // Only the new and old top edges are used; the view and the other coordinates are ignored.
        binding.editBox.addOnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            onInputLayoutChange(top, oldTop)
        }

        binding.editBox.voicePanel.setOnLongClickListener {
            initListenerLongClick()
        }

        val titleBinding = binding.titleBar.binding

        // The debug entry is wired through runOnMainThread, while the other title-bar buttons
        // below are set directly with throttled clicks.
        runOnMainThread {
            initListenerBindBar(titleBinding, activity)
        }

        titleBinding.chatBack.setThrottledClick {
            KeyboardUtils.hideKeyboard(this.activity)
            activity.onBackPressed()
        }
        titleBinding.chatCancel.setThrottledClick {
            activity.initHelper.updateMultiSelectMode(false)
        }
        titleBinding.chatCall.setThrottledClick {
            performVoipCallClick()
        }
        titleBinding.chatSetting.setThrottledClick {
            performSettingClick()
        }
        binding.list.setThrottledClick {
            performEmptySpaceClick()
        }
        // The list is passed to RecyclerClickUtils with this helper as listener. The edit box gets
        // this helper as its inputListener before its own initListener call.
        RecyclerClickUtils.bindClickListener(binding.list, this)
        binding.editBox.inputListener = this
        binding.editBox.initListener()
        return binding
    }
    /**
     * Handles the multi-select action bar and the attachment bar by view id; other ids do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            ResourceIds.tiv_forward -> {
                // The selected messages pass through ConnectionRepository.cacheMessages only for
                // the startForward call. The cache is cleared before and after that call.
                ConnectionRepository.cacheMessages.clear()
                ConnectionRepository.cacheMessages = activity.adapter.multiSelectedMessages
                ChooseContactUserActivity.startForward(activity, ConnectionRepository.cacheMessages)
                ConnectionRepository.cacheMessages.clear()
            }
            ResourceIds.tiv_delete -> {
                activity.adapter.performMultiDelete()
            }
            ResourceIds.tiv_pay -> {
                // Payment needs PIN verification first. Once verifyPinThen runs the block, the
                // attach bar is hidden and payment starts on the main thread.
                verifyPinThen(this.activity, BpPinResetActivity.Companion.From.CHAT) {
                    runOnMainThread({
                        activity.binding.editBox.hideAttachBar()
                        activity.payHelper.performPay()
                    })
                }
            }
            ResourceIds.tiv_camera -> {
                activity.fileHelper.startCamera()
                activity.binding.editBox.hideAttachBar()
            }
            ResourceIds.tiv_album -> {
                activity.fileHelper.accessPhotos()
                activity.binding.editBox.hideAttachBar()
            }
            ResourceIds.tiv_location -> {
                MapSearchActivity.start(activity)
            }
            ResourceIds.tiv_file -> {
                // Open the document picker at the internal storage root
                val originalUri =
                    Uri.parse("content://com.android.externalstorage.documents/document/primary:")
                // The result comes back to the activity's onActivityResult with request code 16.
                // Any MIME type is allowed, and only openable documents are offered.
                val choose = Intent(Intent.ACTION_OPEN_DOCUMENT)
                choose.addCategory(Intent.CATEGORY_OPENABLE)
                choose.type = "*/*"
                choose.putExtra(DocumentsContract.EXTRA_INITIAL_URI, originalUri)
                activity.startActivityForResult(choose, 16)
            }
            ResourceIds.tiv_voip_voice -> {
                // The settings screen for this access is not awaited. The call screen starts
                // whatever the outcome.
                VoipActivity.startAsCaller(activity, activity.peerId, false)
                if (isFullScreenIntentRestricted()) {
                    openFullScreenIntentSettings()
                }
            }
            ResourceIds.tiv_voip_video -> {
                VoipActivity.startAsCaller(activity, activity.peerId, true)
                if (isFullScreenIntentRestricted()) {
                    openFullScreenIntentSettings()
                }
            }
        }
    }
    /**
     * A plain row tap toggles the row's selection in multi-select mode; outside that mode it
     * closes the input panels.
     */
    override fun onMessageClick(message: Message) {
        performMessageCheck(message)
    }
    override fun onMessageLongClick(message: Message) {
    }
    /**
     * Dispatches a tap on a view inside a message row by its id. In multi-select mode every inner
     * view acts as a selection toggle for the whole message.
     */
    override fun onMessageViewClick(view: View, message: Message) {
        Logger.d("message click message crc: ${message.msgCrc}")
        // Prevent inner view clicks during multi-select mode
        if (activity.isMultiChosenMode) {
            performMessageCheck(message)
            return
        }
        when (view.id) {
            ResourceIds.view_msg_list_item_episode_cover_container -> {
                // An episodeType of 4 opens the multi-episode player; any other value opens the
                // single-episode player.
                if (episodeType(message) == 4) {
                    WmEpisodePlayerActivity.startMultiEpisodes(activity, message)
                } else {
                    WmEpisodePlayerActivity.startSingleEpisode(activity, message)
                }
            }
            ResourceIds.count_down_time_container -> {
                DisMsgSettingBottomSheetDialog.showDialog(activity.supportFragmentManager, activity.peerId)
            }
            ResourceIds.iv_msg_univ_link_share_view_button -> {
                handleSpaceSharingClick(message)
            }
            // quoted view click listener
            ResourceIds.cus_msg_list_left_item_quote,
            ResourceIds.cus_msg_list_right_item_quote -> {
                val quotedMessage = message.content?.quote?.quotedMessage
                handleQuoteClick(quotedMessage)
            }
            // ignore clicking outside of the message subview holder
            ResourceIds.view_msg_list_item_check -> {
            }
            ResourceIds.dp_msg_list_item_progress, ResourceIds.dp_msg_list_item_progress_container -> {
                if (message.isMltMessage()) {
                    handleMltToggleClick(message)
                } else {
                    handleHvsDownloadProgressClick(message)
                }
            }
            ResourceIds.msg_list_item_avatar -> {
                // Avatar taps open no profile in alritix chats.
                if (!isAlritixPeer(activity.peerId)) {
                    routeToProfileFromMessageList(message)
                }
            }
            ResourceIds.iv_msg_list_left_item_sticker_image, ResourceIds.iv_msg_right_item_sticker_image -> {
                // sticker clicks have no action
            }
            ResourceIds.iv_msg_list_left_item_image, ResourceIds.iv_msg_list_left_item_image_subsampling, ResourceIds.iv_msg_right_item_image, ResourceIds.iv_msg_right_item_image_subsampling -> {
                // Plain image taps open the chat viewer after the same cancel, release and 100 ms
                // delay as handleMediaClick, but start no downloads.
                activity.fileHelper.cancelAllTasks()
                activity.audioHelper.release()
                runDelayed(activity, 100L) {
                    ImageViewerBuilder.createChatViewer(activity, message).show()
                }
            }
            ResourceIds.view_msg_list_item_file_container -> {
                handleFileClick(message)
            }
            ResourceIds.iv_msg_list_left_item_image_mlt, ResourceIds.iv_msg_list_left_item_image_mlt_subsampling, ResourceIds.iv_msg_right_item_image_mlt, ResourceIds.iv_msg_right_item_image_mlt_subsampling, ResourceIds.view_msg_list_item_video_cover_container, ResourceIds.view_msg_list_item_image_mlt_container, ResourceIds.view_msg_list_item_music_container -> {
                handleMediaClick(message)
            }
            ResourceIds.cv_msg_list_left_item_bubble, ResourceIds.cv_msg_list_right_item_bubble -> {
                Logger.d("message list bubble clicked")
                // The row position is found from the message's timestamp and sender crc, and the
                // row's view type selects the action. Positive and negative codes of the same
                // number share a branch. View types that are not listed do nothing on a bubble
                // tap.
                val position = activity.adapter.getPositionByTimeAndSenderCrc(message)
                when (activity.adapter.getItemViewType(position)) {
                    // transfer
                    -362, 362 -> {
                        BpTransDetailActivity.startFromMessage(activity, message, activity.contact?.uid ?: "", displayName(activity.contact))
                    }
                    // call
                    -350, 350 -> {
                        performVoipCallClick(isVideoCall(message))
                    }
                    // feed sharing
                    -340, 340 -> {
                        handleFeedSharingClick(message)
                    }
                    // location
                    -170, 170 -> {
                        handleLocationClick(message)
                    }
                    // audio
                    -160, 160 -> {
                        activity.audioHelper.performAudioClick(position, message)
                    }
                }
            }
        }
    }
    override fun onMessageViewLongClick(view: View, message: Message) {
        // A message without a timestamp gets no long-press handling.
        if (message.timeStamp == null) return

        // Prevent long click during multi-select mode
        if (activity.isMultiChosenMode) return

        when (view.id) {
            ResourceIds.iv_msg_list_left_item_image,
            ResourceIds.iv_msg_list_left_item_sticker_image,
            ResourceIds.iv_msg_right_item_sticker_image,
            ResourceIds.iv_msg_list_left_item_image_subsampling,
            ResourceIds.iv_msg_right_item_image,
            ResourceIds.iv_msg_right_item_image_subsampling,
            ResourceIds.view_msg_list_item_file_container,
            ResourceIds.view_msg_list_item_video_cover_container,
            ResourceIds.view_msg_list_item_episode_cover_container,
            ResourceIds.view_msg_list_item_image_mlt_container,
            ResourceIds.view_msg_list_item_music_container,
            ResourceIds.cv_msg_list_left_item_bubble,
            ResourceIds.cv_msg_list_right_item_bubble,
            -> {
                val position = activity.adapter.getPositionByTimeAndSenderCrc(message)
                Logger.d("Message Long Clicked")
                when (activity.adapter.getItemViewType(position)) {
                    // Rows of view type 130 and -130 pass the long press to their left or right
                    // text view, so that view's own long-press handling runs instead of the
                    // operation popup. Every other listed type shows the operation popup on the
                    // pressed view.
                    130 -> {
                        view.findViewById<TextView>(ResourceIds.tv_msg_list_left_item_text).performLongClick()
                    }
                    -130 -> {
                        view.findViewById<TextView>(ResourceIds.tv_msg_list_right_item_text).performLongClick()
                    }
                    else -> {
                        activity.popHelper.showMsgOperationPop(view, message)
                    }
                }
            }
            // Link previews and quote views anchor the popup on their parent view, not on the
            // preview or quote itself.
            ResourceIds.link_preview -> {
                activity.popHelper.showMsgOperationPop((view as MessageLinkPreview).parent as View, message)
            }
            ResourceIds.cus_msg_list_left_item_quote, ResourceIds.cus_msg_list_right_item_quote -> {
                activity.popHelper.showMsgOperationPop((view as MessageQuoteDetailView).parent as View, message)
            }
            ResourceIds.msg_list_item_avatar -> {
                // Long-press on the own avatar has no action
                if (message.sender == AppConstants.SELF_SENDER) return
                // Disable @mention long press if chat is blocked
                if (activity.binding.editBox.isBlockedMode) return
                // In a group that is not dismissed, long-pressing another member's avatar posts
                // that member as a Contact on the mention event bus with no delay. In a space that
                // is not dismissed, it opens the avatar popup. Dismissed groups and spaces, and
                // any other chat, do nothing.
                if (message.fromGroup && !activity.isGroupDismissed) {
                    // A null sender becomes peer -1 in the posted contact.
                    val contact = Contact(
                        peer = message.sender ?: -1,
                        uid = message.uid,
                        name = message.senderOriginalName,
                        displayName = message.senderName
                    )
                    // Post event for MentionInputView
                    LiveEventBus
                        .get("event_mention_contact_add_from_avatar", Contact::class.java)
                        .postDelay(contact, 0L)
                } else if (message.fromSpace && !activity.isSpaceDismissed) {
                    activity.popHelper.showAvatarPop(view, message)
                }
            }
        }
    }

    // --- Input Listener ---

    override fun onSendInput(raw: String): Boolean {
        // The raw text first goes through mention rewriting. The send path is chosen in this
        // order: alritix peer, link-preview mode, quote mode, then plain text. So a link preview
        // takes precedence over an active quote.
        val s1 = preprocessInputContent(raw)
        val activity = this.activity
        if (isAlritixPeer(activity.peerId)) {
            // The alritix path posts the raw text, so mention rewriting is not applied there.
            LiveEventBus.get("event_alritix_wm_send_msg", String::class.java).postDelay(raw, 0L)
        } else if (activity.linkPreviewHelper.isLinkPreviewMode()) {
            // In link-preview mode with no preview loaded, nothing is sent. The preview send runs
            // on the IO dispatcher, while the quote and plain sends run on the calling thread.
            val preview = activity.linkPreviewHelper.linkPreview
            if (preview != null) {
                this.activity.lifecycleScope.launch(Dispatchers.IO) {
                    MessageRepository.sendLinkPreviewTextEx(activity.peerId, s1, preview)
                }
            }
        } else if (activity.quoteHelper.isQuoteMode()) {
            MessageRepository.sendTextEx(activity.peerId, s1, activity.quoteHelper.quotedMessage)
        } else {
            MessageRepository.sendText(this.activity.peerId, s1)
        }

        // This path returns false to the input view, while the Hvs and sticker paths return true.
        return false
    }

    /**
     * Sends the rewritten text through the Hvs path with quoteHelper.quotedMessage, without
     * checking quote mode and ignoring link-preview mode and alritix peers.
     */
    override fun onSendInputHvs(raw: String): Boolean {
        val s1 = preprocessInputContent(raw)
        MessageRepository.sendTextHvs(activity.peerId, s1, activity.quoteHelper.quotedMessage)
        return true
    }

    /**
     * The sticker goes to a one-element peer array that holds only the current chat.
     */
    override fun onSendSticker(sticker: StickerQueryStickerInfo): Boolean {
        MessageRepository.sendSticker(intArrayOf(activity.peerId), sticker)
        return true
    }

    /**
     * Only ON_CREATE is handled; every other lifecycle event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_CREATE -> {
                initListener()
            }
            else -> {}
        }
    }

    /**
     * Runs an action chosen in a selected text's popup menu. The message comes from the text
     * view's tag, and a null view or a tag that is not a Message ends the call.
     */
    override fun onTextMsgPopupWindowClick(action: Int, selectedTextView: SelectableTextView?) {
        if (selectedTextView == null || selectedTextView.tag == null || selectedTextView.tag !is Message) return
        val message = selectedTextView.tag as Message
        val activity = this.activity
        when (action) {
            // forward
            4 -> {
                val messages: MutableList<Message> = mutableListOf()
                messages.add(message)
                // A fully selected file message (a long text) is saved to Downloads as the file
                // detail's Save saves it, not forwarded, and only once downloaded. Any other
                // selection is forwarded as text.
                if (isFileMessage(message) && selectedTextView.isSelectAll) {
                    // A fully selected file message that is not yet downloaded only shows a toast
                    // and returns.
                    if (!isFileDownloaded(message)) {
                        toastRes(StringResourceIds.UNDOWNLOADED_FILES_TOAST)
                        return
                    }
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            // isMessageFileComplete sets hvsFilePath to the long text's file
                            if (message.isMessageFileComplete) activity.saveToDownloads(message.hvsFilePath, getFileName(message), doneTip = activity.getString(StringResourceIds.SAVE_TO_FILE))
                        } catch (e: Exception) {
                            // A failed save is only logged as a warning; no toast reports it.
                            Logger.w(e.toString())
                        }
                    }
                } else {
                    ChooseContactUserActivity.startForwardText(
                        this.activity,
                        selectedTextView.selectText ?: "",
                        arrayListOf(message)
                    )
                }
                // Runs after either branch, including while the save is still on the IO
                // dispatcher. It is skipped only by the undownloaded early return.
                activity.binding.titleBar.performCancel()
            }
            // delete
            5 -> {
                // Delete asks for confirmation in a dialog shown once. Confirming closes the
                // dialog, leaves multi-select mode and deletes this single message.
                TextConfirmedDialog.showOnce(
                    activity.supportFragmentManager,
                    activity.getString(StringResourceIds.MESSAGE_DELETE_PROMPT),
                    activity.getString(StringResourceIds.DELETE_BUTTON),
                    ColorIds.dialog_bottom_delete_text_color,
                    {
                        TextConfirmedDialog.dismiss(this.activity.supportFragmentManager)
                        this.activity.initHelper.updateMultiSelectMode(false)
                        this.activity.adapter.performSingleDeleteDeso(message)
                    }
                )
            }
            // recall
            7 -> {
                // Recall offers two items. Unsend for everyone asks the model to recall the
                // message, passing the chat's block mode. Unsend for me deletes the message
                // locally and then calls handleRealMessageRecall on the init helper.
                MultiItemsDialog.showOnce(
                    activity.supportFragmentManager,
                    MultiItemsDialog.DialogItem(
                        activity.getString(StringResourceIds.UNSEND_FOR_EVERYONE)
                    ) {
                        this.activity.model.recallMessage(
                            this.activity.peerId,
                            message,
                            this.activity.isChatBlockMode
                        )
                    },
                    MultiItemsDialog.DialogItem(
                        activity.getString(StringResourceIds.UNSEND_FOR_ME)
                    ) {
                        this.activity.adapter.performSingleDeleteDeso(message)
                        this.activity.initHelper.handleRealMessageRecall(message)
                    }
                )
            }
            // multi select
            8 -> {
                // The message is marked selected at once, while adding it to the model's chosen
                // list and entering multi-select mode wait 50 ms.
                message.isMultiSelected = true
                runDelayed(activity, 50L) {
                    this.activity.model.addMultiChosenMessage(message)
                    this.activity.initHelper.updateMultiSelectMode(true)
                }
            }
            // quote
            9 -> {
                // Quoting first leaves multi-select mode and then hands the message to the quote
                // helper.
                activity.initHelper.updateMultiSelectMode(false)
                activity.quoteHelper.showQuote(message)
            }
        }
    }
    /**
     * Hides the keyboard and opens the info screen for the chat type. The space flag is checked
     * before the group flag, so a chat marked as both opens the space screen; any other chat opens
     * the peer's profile.
     */
    private fun performSettingClick() {
        val ctx = activity
        KeyboardUtils.hideKeyboard(ctx)
        when {
            ctx.isSpaceConversation -> {
                SpaceInfoActivity.start(ctx, ctx.peerId, ctx.binding.titleBar.chatTitleContent, "")
            }
            ctx.isGroupConversation -> {
                GroupProfileActivity.start(activity, ctx.peerId, "")
            }
            else -> {
                ProfileActivity.start(activity, ctx.peerId, "")
            }
        }
    }
    /**
     * Starts an outgoing call to the current peer, voice by default.
     */
    private fun performVoipCallClick(videoCall: Boolean = false) {
        VoipActivity.startAsCaller(activity, activity.peerId, videoCall)
    }
    /**
     * Opens the system page for this package's full-screen intent access, identified by a package:
     * URI.
     */
    private fun openFullScreenIntentSettings() {
        activity.startActivity(
            Intent(
                Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                Uri.parse("package:" + activity.packageName)
            )
        )
    }
    private fun preprocessInputContent(input: String): String {
        val mentionRegex = LinkTextView.MENTION_PATTERN.pattern().toRegex()
        val toBeReplaced = mutableListOf<MentionMessageBlock>()
        // With no mention manager or no blocks, toBeReplaced stays empty and input is returned
        // unchanged.
        val mentionBlocks = activity.binding.editBox.mentionManager?.mentionBlocks
        if (mentionBlocks != null) {
            for (entry in mentionBlocks) {
                for (segment in entry.value.segments) {
                    Logger.d("mention send text key[${entry.key}], value[${entry.value}]")
                    val indexes = "@".toRegex().findAll(entry.value.text)
                    // The name comes from the contact cache first. When that display name is
                    // empty, a stored long uid for the key is read from defaultKv, and the profile
                    // fetched by it supplies the name, if any.
                    val name = displayName(
                        ConnectionRepository.fetchContactInfoAwaitCacheFirst(
                            entry.key
                        )
                    )
                        .ifEmpty {
                            val localKv = KvType.DEFAULT
                            val kvKey = "profile_uid_map_to_long_uid_${entry.key}"
                            val kv = when (localKv) {
                                KvType.DEFAULT -> defaultKv
                                KvType.OPEN_GRAPH -> openGraphKv
                            }
                            val longUid = kv.getString(kvKey, "") as String
                            Logger.verbose("kv cache getKV[$kvKey, $longUid] type[$localKv]")

                            ProfileRepository.fetchProfileByLink(longUid)?.name.orEmpty()
                        }
                    // Without a resolvable name, the remaining segments of this block are skipped
                    // and the loop moves to the next block.
                    if (name.isEmpty()) {
                        break
                    }
                    // Each "@" in the block text starts its own regex search. The same span can be
                    // matched more than once, but it is added to toBeReplaced only once.
                    for (atIndex in indexes.toList().reversed()) {
                        val found = mentionRegex.findAll(entry.value.text, atIndex.range.first)
                        for (matchResult in found) {
                            val rawInputContent = activity.binding.editBox.rawInputContent
                            // A match whose shifted end would pass the end of the raw input stops
                            // this search, so substring is never called out of range.
                            if (matchResult.range.first + segment.end + 1 > rawInputContent.length) {
                                break
                            }
                            // For example, with name "Ann", a match at 2 and a segment with start
                            // 0 and end 4 compares rawInputContent from 2 to 7 (five characters)
                            // with "@Ann" followed by U+2004. The span is kept only when they are
                            // equal and no recorded span already starts at 2.
                            if (rawInputContent.substring(
                                    matchResult.range.first + segment.start,
                                    matchResult.range.first + segment.end + 1
                                ) == "@$name\u2004" &&
                                toBeReplaced.none { it.start == matchResult.range.first + segment.start }
                            ) {
                                toBeReplaced.add(
                                    MentionMessageBlock(
                                        entry.key,
                                        matchResult.range.first + segment.start,
                                        matchResult.range.first + segment.end,
                                        0,
                                        "@$name\u2004"
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        // Replace from the back so that earlier indexes stay valid
        if (toBeReplaced.size > 1) {
            // For spans starting at 3 and 12, the one at 12 is replaced first, so a change in
            // length there cannot move index 3.
            toBeReplaced.sortWith { a, b -> b.start - a.start }
        }
        var s1 = input
        for (i in toBeReplaced) {
            // The end bound of replaceRange is exclusive. A span whose uid equals U+2002 also
            // takes in the character at end, one more than other spans.
            if (i.uid == "\u2002") {
                s1 = s1.replaceRange(i.start, i.end + 1, "@" + i.uid).toString()
            } else {
                s1 = s1.replaceRange(i.start, i.end, "@" + i.uid).toString()
            }
        }
        return s1
    }
    /**
     * Closes every input overlay: keyboard, attach bar, emoji panel and voice panel. The text
     * field keeps focus while it holds a draft and loses it only when empty. The emoji icon is
     * reset either way.
     */
    fun performEmptySpaceClick() {
        val chatInput = activity.binding.editBox
        // close keyboard
        KeyboardUtils.hideKeyboard(chatInput.activity)
        // close attach bar
        chatInput.hideAttachBar()
        // close emoji bar
        chatInput.hideEmoji()
        // close voice panel
        chatInput.hideVoice()
        val text = chatInput.input.text?.toString()
        if (text.isNullOrEmpty()) {
            chatInput.input.clearFocus()
        }
        chatInput.toggleEmojiIcon(true)
    }
    /**
     * Outside multi-select mode, a tap only closes the input panels through
     * performEmptySpaceClick.
     */
    fun performMessageCheck(message: Message) {
        if (activity.isMultiChosenMode) {
            // A message without a timestamp cannot be toggled.
            message.timeStamp ?: return
            Logger.d("message list item multi check clicked")
            // A null selection flag counts as unselected, so the first tap selects the message.
            // The model's chosen list is then updated to match the new flag.
            val originalCheck = message.isMultiSelected ?: false
            val position = activity.adapter.getPositionByTimeAndSenderCrc(message)
            val newCheck = !originalCheck
            message.isMultiSelected = newCheck
            if (message.isMultiSelected == true) {
                activity.model.addMultiChosenMessage(message)
            } else {
                activity.model.removeMultiChosenMessage(message)
            }
            // The row is notified with PAYLOAD_MULTI_SELECT_REFRESH, a payload change for a
            // partial bind instead of a full rebind.
            activity.adapter.notifyItemChanged(position, MessageHolders.PAYLOAD_MULTI_SELECT_REFRESH)
        } else {
            performEmptySpaceClick()
        }
    }
    /**
     * Opens the sender's profile after an avatar tap. In spaces it is opened by greeting,
     * timestamp, space id, sender and the sender contact's uid. In groups it is opened as a member
     * of this group, with a null sender passed as -1.
     */
    fun routeToProfileFromMessageList(message: Message) {
        val senderId = message.sender
        when {
            activity.isSpaceConversation -> {
                ProfileActivity.startWithUid(
                    activity,
                    message.greeting,
                    message.timeStamp,
                    activity.peerId,
                    senderId ?: -1,
                    message.senderContact?.uid ?: ""
                )
            }
            activity.isGroupConversation -> {
                ProfileActivity.startWithGroupMember(
                    activity,
                    5,
                    senderId ?: -1,
                    activity.peerId
                )
            }
            else -> {
                // In a one-to-one chat, another sender opens the account profile, which needs a
                // non-null sender because of the !!. The user's own sender opens the plain
                // profile.
                if (senderId != AppConstants.SELF_SENDER) {
                    ProfileActivity.startForAccount(activity, senderId!!, "", false)
                } else {
                    //  my profile
                    ProfileActivity.start(activity, senderId, "")
                }
            }
        }
    }
}
