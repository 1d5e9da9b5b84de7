/*
 * Sets up the feed post detail screen for a FeedPostDetailActivity by filling in its fields, views
 * and observers, then forwards to the activity's list, click and pop helpers. The post message is
 * taken from a static slot on the activity before any view is bound, because the view, event and
 * owner logic all read it. The helper registers itself as a lifecycle observer, so pausing marks
 * the newest listed message as read and destroying stops the timer and audio. New comments
 * arriving as events are placed in the list by matching their quote against the post or an
 * existing comment.
 */
package com.jalberio.im.component.feed.helper

import Peers.AppConstants
import Peers.ChatConstants
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.res2.DrawableIds
import app.res2.ResourceIds
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.data.FeedCommentNodeInfo
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.FileShareUtils
import com.jalberio.im.component.utils.extension.isCommunityOwner
import com.jalberio.im.component.utils.extension.observe
import com.jalberio.im.component.utils.extension.toastFailed
import com.jalberio.im.component.utils.extension.saveMediaFileToGallery2
import com.jalberio.im.component.utils.extension.handleQrDetectResult
import com.jalberio.im.component.utils.extension.setSpaceListContactAvatarById
import com.jalberio.im.component.utils.extension.setContactAvatar
import com.jalberio.im.component.utils.extension.isRealMessage
import java.io.File

class FeedPostDetailInitHelper(val activity: FeedPostDetailActivity) : LifecycleObserver {
    /**
     * Registering here lets the lifecycle call onPause and onDestroy below without the activity
     * wiring them up itself.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Must run in this order: message and isOwner are set first and needKeyboard is parsed before
     * handleInitView reads them, and the keyboard hooks come last because root and feedInput are
     * only assigned in handleInitView.
     */
    fun coldFire() {
        activity.apply {
            message = FeedPostDetailActivity.fromMessage
            isOwner = message?.communityContact?.relationship.isCommunityOwner()
            // Clearing the static slot stops a later opening of the screen from reusing this post.
            FeedPostDetailActivity.fromMessage = null
        }
        parseIntent()
        handleInitView()
        handleInitPop()
        handleEvent()
        handleViewModel()
        activity.listHelper.handleList()
        activity.clickHelper.handleClick()
        activity.root.keyBoardObservable.register(activity.keyboardHelper)
        activity.feedInput.addOnLayoutChangeListener(activity.keyboardHelper)
    }

    private fun handleInitPop() = activity.popHelper.handleInitPop()

    private fun parseIntent() {
        activity.apply {
            needKeyboard =
                intent.getBooleanExtra("intent_need_keyboard_showing", false)
        }
    }

    private fun handleEvent() {
        activity.apply {
            // Only plain comments on this post are taken: events for another chat, with no
            // content, like actions, or content carrying dataComplex are dropped.
            observe("event_new_feed_message", Message::class.java) {
                it?.let {
                    if (it.chat != message?.chat) return@observe
                    if (it.content == null) return@observe
                    if (it.action == ChatConstants.FEED_LIKE) return@observe
                    if (it.content?.dataComplex != null) return@observe
                    handleNewComment(it)
                }
            }
            // Like updates for other chats are ignored, so only this post's like icon changes.
            observe("event_feed_post_item_like_update", Message::class.java) {
                if (it?.chat != message?.chat) return@observe
                activity.feedInput.updateLikeIcon(it?.content?.dataFeedLike)
            }
            observe("event_feed_follow_state_changed", Boolean::class.java) {
                it?.let { popHelper.setPopFollowState(it) }
            }
        }
    }

    /**
     * 处理新增消息评论
     */
    private fun handleNewComment(message: Message) {
        activity.apply {
            // A quote matching the post itself (same timestamp and msgCrc) makes a top-level
            // comment, shown at the start of the list.
            if (message.content?.quote?.timestamp == this.message?.timeStamp
                && message.content?.quote?.msgCrc == this.message?.msgCrc
            ) {
                message.commentNodeInfo = FeedCommentNodeInfo(root = this.message, level = 0)
                listHelper.addToStartRecyclerView(arrayListOf(message))
                return
            }
            // Otherwise the comment is a reply, inserted right after the comment whose timestamp
            // and msgCrc its quote matches.
            listHelper.adapter.items.forEachIndexed { index, any ->
                val msg = any as Message
                if (message.content?.quote?.timestamp == msg.timeStamp
                    && message.content?.quote?.msgCrc == msg.msgCrc
                ) {
                    val nodeInfo = msg.commentNodeInfo!!
                    // A parent at level 0 is its own root, deeper parents pass their root down;
                    // e.g. a reply to a level-1 comment under root R gets level 2, root R and that
                    // comment as parent.
                    val root = if (nodeInfo.level == 0) msg else nodeInfo.root
                    message.commentNodeInfo = FeedCommentNodeInfo(
                        root = root,
                        level = nodeInfo.level + 1,
                        parent = msg
                    )
                    listHelper.addToIndexRecyclerView(arrayListOf(message), index + 1)
                }
            }
        }
    }

    private fun handleViewModel() {
        activity.apply {
            // Each full load restarts the timer; with more than 20 level-0 comments, load-more is
            // turned on and the list starts with the first 20 entries.
            viewModel.feedComments.observe(activity) {
                it?.apply {
                    timerHelper.resetTimer()
                    if (it.filter { it.commentNodeInfo!!.level == 0 }.size > 20) {
                        refreshLayout.setEnableLoadMore(true)
                        listHelper.initRecyclerView(ArrayList(it.subList(0, 20)))
                    } else listHelper.initRecyclerView(ArrayList(it))
                }
            }
            viewModel.feedMoreComments.observe(activity) {
                // The load-more spinner is stopped first; a null or empty page then turns off both
                // manual and automatic loading.
                refreshLayout.finishLoadMore()
                if (it.isNullOrEmpty()) {
                    refreshLayout.setEnableLoadMore(false)
                    refreshLayout.setEnableAutoLoadMore(false)
                }
                it?.let {
                    // The same 20-entry rule as the first load decides whether more pages may
                    // still be requested.
                    if (it.filter { it.commentNodeInfo!!.level == 0 }.size > 20) {
                        refreshLayout.setEnableLoadMore(true)
                        listHelper.addToEndRecyclerView(ArrayList(it.subList(0, 20)))
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                        listHelper.addToEndRecyclerView(it)
                    }
                }
            }
            // The event is a pair of an action name and an index into imageViewerMessages, e.g.
            // ("forward_clicked", 2) acts on imageViewerMessages[2].
            imageViewerModel.actionEvent.observe(activity) {
                if (imageViewerMessages.isEmpty()) return@observe
                if (it == null) return@observe
                if (it.second == null) return@observe
                val msg = imageViewerMessages[it.second as Int]
                val file = File(msg.hvsFilePath)
                // Every action works on the file at hvsFilePath, so a missing file shows a failure
                // toast and nothing else runs.
                if (!file.exists()) {
                    toastFailed()
                    return@observe
                }
                when (it.first as String) {
                    "download_clicked" -> saveMediaFileToGallery2(activity, file.absolutePath, file.name)
                    "qr_clicked" -> handleQrDetectResult(activity, msg)
                    "attach_clicked" -> FileShareUtils.shareFile(activity, file)
                    "forward_clicked" -> {
                        // The shared cache is emptied before and after, so it holds only this
                        // message while the forward screen is started.
                        ConnectionRepository.cacheMessages.clear()
                        ConnectionRepository.cacheMessages.add(msg)
                        ChooseContactUserActivity.startForward(
                            activity,
                            ConnectionRepository.cacheMessages
                        )
                        ConnectionRepository.cacheMessages.clear()
                    }
                }
            }
        }
    }

    private fun handleInitView() {
        activity.apply {
            root = findViewById(ResourceIds.root_activity_feed_detail)
            back = findViewById(ResourceIds.view_activity_title_back)
            setting = findViewById(ResourceIds.view_title_setting_container)
            settingView = findViewById(ResourceIds.view_title_setting_view)
            settingView.setSettingStyle(DrawableIds.ic_settings_dots_gray)
            recyclerView = findViewById(ResourceIds.rv_activity_feed_detail_list)
            refreshLayout = findViewById(ResourceIds.srl_activity_feed_detail_list)
            feedInput = findViewById(ResourceIds.view_activity_feed_input)
            feedInput.bindingMsg = message
            feedInput.updateLikeIcon(message?.content?.dataFeedLike)
            // An owner acts as the post's chat, shown with the space avatar for that chat; others
            // are shown with their own avatar.
            val myId = if (isOwner){
                message?.chat?.toInt()
            }
            else AppConstants.SELF_ID
            if(isOwner) {
                activity.setSpaceListContactAvatarById(feedInput.avatar as ImageView, message?.chat)
            }else  activity.setContactAvatar(feedInput.avatar as ImageView, AppConstants.SELF_ID)
            // Posting onto root delays showing the keyboard until the view is laid out.
            if (needKeyboard) root.post {
                KeyBoardHelper.show(feedInput.input)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        activity.listHelper.apply {
            // Nothing happens for an empty list, and the timer is released only when it has items.
            if (!adapter.items.isNullOrEmpty()) {
                activity.timerHelper.releaseTimer()
                val msg = adapter.items[0] as Message
                if (isRealMessage(msg)) {
                    // The first item's timestamp plus one is passed, e.g. timestamp 1000 gives
                    // markAsRead(chat, 1001).
                    MessageRepository.markAsRead(
                        msg.chat,
                        msg.timeStamp!! + 1
                    )
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        activity.apply {
            timerHelper.releaseTimer()
            audioHelper.stopPlayingAudio()
        }
    }

}
