/*
 * Drives the feed post detail screen. setupView takes the pending post from the activity's
 * launcher, binds the views and helpers, then wires event-bus and LiveData observers that push
 * comments, likes, follow state and image-viewer actions into the activity's list and input
 * helpers. The controller keeps no state of its own: everything lives on the activity it is built
 * with, so setupView has to run before any observer fires or any view field is read. Because it
 * registers itself on the lifecycle when constructed, its pause and destroy hooks cancel the
 * scroll timer, stop audio and mark the chat read.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.utils.extension.loadCommunityAvatar
import logging.Logger
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.commonui.dialog.StickerProcessingDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.data.FeedCommentNodeInfo
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.FileShareUtils
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.*
import com.jalberio.im.component.utils.keyboard.MeasureConstraintLayout
import app.res2.DrawableIds
import app.res2.ResourceIds
import Peers.AppConstants
import Peers.ChatConstants
import java.io.File

/**
 * Works only through the activity reference, reading and writing view and helper fields that the
 * activity holds.
 */
class FeedPostDetailController(val activity: FeedPostDetailActivity) : LifecycleObserver {

    init {
        // This registration is what makes the ON_PAUSE and ON_DESTROY handlers below run; without
        // it they are never called.
        activity.lifecycle.addObserver(this)
    }

    private fun showKeyboardIfNeeded() {
        // This only records the intent flag, which is false when the extra is absent. bindViews
        // reads inputFocused afterwards and posts the actual keyboard opening, so this must run
        // before bindViews.
        activity.inputFocused = activity.intent.getBooleanExtra("intent_need_keyboard_showing", false)
    }

    private fun registerEventObservers() {
        activity.observeEvent("event_sticker_update_fav", Boolean::class.java) {
            activity.stickerModel.loadFavoritePkg()
        }
        activity.observeEvent("event_theme_switched", Boolean::class.java) {
            it?.let { activity.recyclerView.adapter?.notifyDataSetChanged() }
        }
        activity.observeEvent("event_new_feed_message", Message::class.java) { message ->
            if (message == null || message.chat != activity.message?.chat || message.content == null) return@observeEvent
            // Messages that carry the ignored feed action never reach the list.
            if (message.action != ChatConstants.IGNORED_FEED_ACTION) {
                // A new message is inserted only when it has no complex payload or quotes a
                // message (a sticker comment); others with the same chat are ignored.
                if (message.content?.dataComplexRaw == null || message.content?.quote != null) {
                    insertQuotedComment(message)
                }
            }
        }
        activity.observeEvent("event_feed_post_item_like_update", Message::class.java) lambda@{
            // A null event has a null chat, so it passes this check when the post's chat is also
            // null, and the icon is then updated with null.
            if (it?.chat != activity.message?.chat) return@lambda
            activity.feedInput.updateLikeIcon(it?.content?.dataFeedLike)
        }
        activity.observeEvent("event_feed_follow_state_changed", Boolean::class.java) {
            it?.let { isFollowing -> activity.menuHelper.updateFollowState(isFollowing) }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Both per-screen activities are stopped here.
        activity.scrollHelper.cancelTimer()
        activity.audioHelper.stopPlayingAudio()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        val helper = activity.listHelper
        // There is nothing to mark while the list is empty or not yet loaded.
        if (helper.adapter.items.isNullOrEmpty()) return
        helper.activity.scrollHelper.cancelTimer()
        // The first adapter item is cast to Message, and the cast throws for any other item type.
        val message = helper.adapter.items[0] as Message
        // Mark the chat as read up to the first listed message
        if (isUnreadMessage(message)) {
            // Marks the chat read up to one past the message's timestamp, so the message itself is
            // covered; for example, timestamp 1000 passes 1001. A null chat skips the call, while
            // a null timestamp throws.
            MessageRepository.markAsRead(message.chat ?: return, message.timeStamp!! + 1L)
        }
    }

    fun showInputKeyboard(activity: FeedPostDetailActivity) {
        // Uses the parameter rather than the controller's activity; the two are the same screen
        // when called from bindViews.
        KeyboardUtils.showKeyboard(activity.feedInput.input)
    }

    private fun observeViewModelData() {
        // Full loads and paged loads arrive on separate LiveData and go to applyFeedComments and
        // applyMoreComments respectively.
        activity.universeModel.feedComments.observe(activity, Observer {
            applyFeedComments(activity, it)
        })
        activity.universeModel.feedMoreComments.observe(activity, Observer {
            applyMoreComments(activity, it)
        })
        // The image viewer publishes (action key, item index) pairs, which handleImageViewerEvent
        // decodes.
        activity.imageViewerModel.liveData.observe(activity, Observer {
            handleImageViewerEvent(this, it)
        })
    }

    /**
     * Applies a fresh list of comments to the screen.
     * If there are more than 20 top-level comments, only the first 20 items are shown
     * and "Load more" is enabled.
     */
    fun applyFeedComments(
        activity: FeedPostDetailActivity,
        comments: List<Message>?
    ) {
        // A null list leaves both the list and the timer untouched.
        if (comments == null) {
            return
        }

        // The scroll helper's timer is started again on every fresh list; the pause and destroy
        // handlers are what cancel it.
        activity.scrollHelper.startTimer(Long.MAX_VALUE, 1000L)

        // Count only top-level comments
        var topLevelCommentsCount = 0
        comments.forEach {
            // commentNodeInfo is asserted non-null, so a comment without node info throws here.
            if (it.commentNodeInfo!!.level == 0) {
                topLevelCommentsCount++
            }
        }

        // More than 20 top-level comments: show the first 20 and enable "Load more"
        if (topLevelCommentsCount > 20) {
            activity.refreshLayout.setEnableLoadMore(true)
            // The cut is by position in the flat list, not by top-level count. With 25 top-level
            // comments each followed by one reply, the first 20 items are 10 threads.
            activity.listHelper.replaceItems(
                ArrayList(
                    comments.subList(
                        0,
                        20
                    )
                )
            )
        } else {
            // This branch does not touch the load-more flag, so it keeps whatever state it had
            // before.
            activity.listHelper.replaceItems(ArrayList(comments))
        }
    }

    /**
     * Appends newly loaded comments to the list.
     * If the appended list is empty, loading more is disabled.
     */
    fun applyMoreComments(
        activity: FeedPostDetailActivity,
        comments: List<Message>?
    ) {

        // The footer's loading state is ended first, so it is cleared even when nothing arrives.
        activity.refreshLayout.finishLoadMore()

        if (comments.isNullOrEmpty()) {
            activity.refreshLayout.setEnableLoadMore(false)
            // A null or empty page disables paging and resets the footer's no-more-data flag.
            activity.refreshLayout.setNoMoreData(false)
        }
        // An empty list still enters this block, counts zero and takes the else branch, which
        // appends nothing.
        comments?.let { commentNewList ->
            // Count only top-level comments
            var topLevelCommentsCount = 0
            commentNewList.forEach {
                if (it.commentNodeInfo!!.level == 0) {
                    topLevelCommentsCount++
                }
            }
            
            // This is the same first-20-items cut as in applyFeedComments, applied to the page
            // being appended.
            if (topLevelCommentsCount > 20) {
                activity.refreshLayout.setEnableLoadMore(true)
                activity.listHelper.appendItems(
                    ArrayList(
                        commentNewList.subList(
                            0,
                            20
                        )
                    )
                )
            } else {
                // A page with at most 20 top-level comments is treated as the last one, so
                // load-more is switched off.
                activity.refreshLayout.setEnableLoadMore(false)
                activity.listHelper.appendItems(commentNewList)
            }
        }
    }

    /**
     * Handles different events coming from the Image Viewer context menu.
     * Routes the event to the correct forwarding, sharing, downloading, or QR helper.
     */
    fun handleImageViewerEvent(
        controller: FeedPostDetailController,
        nkp: Pair<String, Any?>?
    ) {
        // Returns quietly when no viewer messages are held, the event is null, or its second value
        // is not an Int index; an out-of-range index throws.
        if (controller.activity.imageViewerMessages.isEmpty()) return
        val origKeyPair = nkp ?: return
        val curIdx = origKeyPair.second as? Int ?: return
        val curMsg = controller.activity.imageViewerMessages[curIdx]
        val file = File(curMsg.hvsFilePath)
        // Every action works on the local file, so a missing file stops all of them and shows a
        // toast.
        if (!file.exists()) {
            showFileMissingToast()
            return
        }

        // Keys other than the four below are ignored.
        when (origKeyPair.first) {

            // forward
            "forward_clicked" -> {
                // The shared cacheMessages list is cleared before and after the launch, so it
                // holds only this message while the contact chooser is started.
                ConnectionRepository.apply {
                    cacheMessages.clear()
                    cacheMessages.add(curMsg)
                    ChooseContactUserActivity.start(
                        controller.activity,
                        cacheMessages
                    )
                    cacheMessages.clear()
                }
            }

            // share
            "attach_clicked" -> FileShareUtils.shareFile(controller.activity, file)

            // showQrCode
            "qr_clicked" -> showQrCode(
                controller.activity,
                curMsg
            )

            // save pic
            "download_clicked" -> {
                // The file is named after the current time in milliseconds, with .gif when the
                // post image is marked as a GIF and .jpg otherwise.
                val fileName = if (curMsg.content?.dataComplexRaw?.dataFeedPost?.image?.raw?.isGif == true) {
                    "${System.currentTimeMillis()}.gif"
                } else {
                    "${System.currentTimeMillis()}.jpg"
                }
                controller.activity.saveToDownloads(
                    file.absolutePath,
                    fileName
                )
            }
        }
    }

    /**
     * Loads the thumbnail of the user's avatar in the bottom input view.
     * If we're in a community chat context, it loads the community special avatar.
     */
    fun loadHeaderAvatar() {
        val avatarId = if (activity.needKeyboardShowing) {
            activity.message?.chat
        } else {
            AppConstants.currentUserId
        }

        // needKeyboardShowing is true for a community contact (see setupView), so a community post
        // shows the avatar of its chat and any other post shows the current user's.
        if (activity.needKeyboardShowing) {
            activity.loadCommunityAvatar(
                activity.feedInput.avatar,
                activity.message?.chat
            )
        } else {
            activity.loadAvatar(
                activity.feedInput.avatar,
                AppConstants.currentUserId
            )
        }
    }

    /**
     * Launches the album picker specifically configured for selecting a batch
     * of custom static/dynamic raw stickers.
     */
    fun openStickerAlbumPicker() {
        // The gallery is limited to images, GIFs included, with Integer.MAX_VALUE as the selection
        // cap.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .isGif(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .isAndroidQTransform(true)
            .isStickerChosen(true)
            .maxSelectNum(Integer.MAX_VALUE)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null or empty result is ignored.
                    if (result.isNullOrEmpty()) return
                    val sBuilder = StringBuilder()
                    sBuilder.append("------Choose raw sticker from album------\n")
                    result.forEach {
                        sBuilder.append("[${it.fileName}]  path->${it.realPath}")
                        sBuilder.append('\n')
                    }
                    // Logs each picked file's name and real path between two marker lines.
                    Logger.d(sBuilder.append("------Choose raw sticker from album------\n").toString())
                    // Every picked file's real path is handed to StickerProcessingDialog.showOnce
                    // together with the activity's fm.
                    StickerProcessingDialog.showOnce(activity.fm, result.map { it.realPath })
                }

                // Cancelling the picker does nothing.
                override fun onCancel() = Unit
            })
    }

    /**
     * Entry point to initialize the entire Feed detail layout.
     * Binds views, initializes modules like Action and Comment helpers,
     * and registers necessary Event Buses / Observers.
     */
    fun setupView() {
        // The post is handed over through the launcher's pendingMessage field and cleared after
        // reading, so it is taken only once.
        val launcher = FeedPostDetailActivity.launcher
        activity.message = launcher.pendingMessage
        // Derived from the post's community contact relationship. loadHeaderAvatar reads it inside
        // bindViews, so it must be set first.
        activity.needKeyboardShowing = isCommunityContact(activity.message?.communityContact?.relationship)
        launcher.pendingMessage = null

        // Order matters here: bindViews reads message and inputFocused, and keyboardHelper must
        // exist before it is added as a layout listener on the last line.
        showKeyboardIfNeeded()
        bindViews()
        activity.keyboardHelper = FeedDetailKeyboardHelper(activity)
        initCommentModule()
        registerEventObservers()
        observeViewModelData()
        loadStickers()
        activity.listHelper.setupAdapter()
        activity.actionHelper.bindListeners()
        activity.feedInput.addOnLayoutChangeListener(activity.keyboardHelper)
    }

    fun initCommentModule() {
        activity.menuHelper.showPopup()
    }

    /**
     * Loads the sticker packages and refreshes the sticker list.
     */
    fun loadStickers() {
        activity.stickerModel.apply {
            loadAllPkgs()
            loadFavoritePkg()
        }
    }

    fun bindViews() {
        // The root is cast to MeasureConstraintLayout, and any other view type at this id throws.
        activity.root = (activity.findViewById<View>(ResourceIds.root_activity_feed_detail) as MeasureConstraintLayout)
        activity.back = activity.findViewById(ResourceIds.view_activity_title_back)
        activity.setting = activity.findViewById(ResourceIds.view_title_setting_container)
        activity.settingView = activity.findViewById(ResourceIds.view_title_setting_view)
        activity.settingView.setSettingStyle(DrawableIds.ic_settings_dots_gray)
        activity.recyclerView = activity.findViewById(ResourceIds.rv_activity_feed_detail_list)
        activity.refreshLayout = activity.findViewById(ResourceIds.srl_activity_feed_detail_list)
        activity.feedInput = activity.findViewById(ResourceIds.view_activity_feed_input)
        // The input view gets the post and its current like state before its avatar is loaded.
        activity.feedInput.bindingMsg = activity.message
        activity.feedInput.updateLikeIcon(activity.message?.content?.dataFeedLike)
        loadHeaderAvatar()
        if (activity.inputFocused) {
            // Posted to the root so the keyboard opens only after the view hierarchy has been laid
            // out.
            activity.root.post {
                showInputKeyboard(activity)
            }
        }
    }

    /**
     * Inserts a newly posted comment into the thread: at the top when it quotes the post itself,
     * otherwise right after the comment it quotes.
     */
    fun insertQuotedComment(msg: Message) {
        // A quote that matches both the post's timestamp and its msgCrc is a reply to the post
        // itself, so it becomes a level-0 comment rooted at the post.
        if (msg.content?.quote?.timestamp == activity.message?.timeStamp && msg.content?.quote?.msgCrc == activity.message?.msgCrc) {
            msg.commentNodeInfo = FeedCommentNodeInfo(activity.message, 0)
            activity.listHelper.insertItemsAtTop(arrayListOf(msg))
        } else {
            // Otherwise, every listed item whose timestamp and msgCrc match the quote gets the
            // reply inserted right after it. If none match, nothing is inserted.
            activity.listHelper.adapter.items.forEachIndexed { index, any ->
                any as Message
                if (msg.content?.quote?.timestamp == any.timeStamp
                    && msg.content?.quote?.msgCrc == any.msgCrc
                ) {
                    // The thread root is the quoted comment when it is top-level, and otherwise
                    // that comment's own root, so every reply in a thread points to the same
                    // level-0 comment. For example, a reply to a level-1 comment gets level 2 and
                    // the level-0 comment as root.
                    val rootNode = if (any.commentNodeInfo!!.level == 0) {
                        any
                    } else {
                        any.commentNodeInfo!!.root
                    }
                    msg.commentNodeInfo = FeedCommentNodeInfo(
                        root = rootNode,
                        level = any.commentNodeInfo!!.level + 1,
                        parent = any
                    )

                    activity.listHelper.insertItems(arrayListOf(msg), index + 1)
                }
            }
        }
    }
}
