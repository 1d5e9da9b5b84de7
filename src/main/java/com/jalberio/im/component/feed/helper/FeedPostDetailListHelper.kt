/*
 * Runs the list on the feed post detail screen. One MultiTypeAdapter holds only Message rows: the
 * post at index 0, a blank comments-title row at index 1, and comment rows after that.
 * setupAdapter sets this helper as the listener on every row binder, so taps on posts, comments,
 * likes, voice bubbles and media all come back here. They become profile launches, media viewers,
 * reply setup or comment deletion. Most list edits cast adapter.items to ArrayList, change it in
 * place and then send the matching notify call. Actions that touch the server first pass through
 * checkRemoved, which checks on an IO thread whether the post or comment was removed before it
 * runs the action on the main thread.
 */
package com.jalberio.im.component.feed.helper

import Peers.AppConstants
import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.recyclerview.decoration.HeaderItemDecoration
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.dialog.CommentClickOptionsDialog
import com.jalberio.im.component.feed.post.FeedPostVoiceAdapter
import com.jalberio.im.component.feed.post.FilePostAdapter
import com.jalberio.im.component.feed.post.ImagePostItemBinder
import com.jalberio.im.component.feed.post.MusicPostAdapter
import com.jalberio.im.component.feed.post.PostItemBinder
import com.jalberio.im.component.feed.post.TextPostAdapter
import com.jalberio.im.component.feed.post.VideoPostAdapter
import com.jalberio.im.component.map.MapDetailActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.FileDetailActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.copyToClipboard
import com.jalberio.im.component.utils.extension.fitText
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isFeedMsgRemoved
import com.jalberio.im.component.utils.extension.isStickerMessage
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.feedPostType
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.showToastTip
import com.jalberio.im.component.utils.extension.showToastTipShort
import app.chat.ui.BaseCommentAdapter
import app.chat.ui.MessageBinder
import app.chat.ui.ChildStickerCommentBinder
import app.chat.ui.ChildTextCommentBinder
import app.chat.ui.ChildVoiceCommentAdapter
import app.chat.ui.CommentsTitleBinder
import app.chat.ui.LoadMoreCommentsBinder
import app.chat.ui.ParentStickerCommentBinder
import app.chat.ui.ParentTextCommentBinder
import app.chat.ui.ParentVoiceCommentAdapter
import app.imageviewer.ImageViewerBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.res2.ColorIds
import app.res2.StringResourceIds
import kotlin.reflect.KClass

/**
 * One instance is the listener for every post and comment binder, so each tap arrives with an
 * adapter position that the handlers below look up in adapter.items.
 */
class FeedPostDetailListHelper(val activity: FeedPostDetailActivity) :
    PostItemBinder.PostActionListener,
    BaseCommentAdapter.CommentActionListener, ChildTextCommentBinder.ChildTextCommentClickListener, ParentTextCommentBinder.ParentTextCommentClickListener, ParentVoiceCommentAdapter.ParentVoiceActionListener,
    ChildVoiceCommentAdapter.ChildVoiceActionListener, FeedPostVoiceAdapter.VoiceClickListener, MessageBinder.MessageListener, LoadMoreCommentsBinder.LoadMoreClickListener, VideoPostAdapter.OnVideoClickListener, ImagePostItemBinder.OnImageClickListener, FilePostAdapter.OnFileClickListener, MusicPostAdapter.OnMusicClickListener {

    /**
     * Its items become activity.feedItems in setupAdapter. Later they are swapped for new lists by
     * replaceItems, appendItems and deleteComment, or edited in place through ArrayList casts.
     */
    val adapter = MultiTypeAdapter()
    @SuppressLint("NotifyDataSetChanged")
    fun setupAdapter() {
        // Turns off both pull gestures on refreshLayout but still installs the load-more callback.
        setupToolbar()

        val postAdapter = TextPostAdapter()
        // 图片帖子
        val imagePostAdapter = ImagePostItemBinder()
        // 视频帖子
        val videoPostAdapter = VideoPostAdapter()
        // 音乐帖子
        val musicPostAdapter = MusicPostAdapter()
        // 语音帖子
        val voicePostAdapter = FeedPostVoiceAdapter()
        // 文件帖子
        val fileAdapter = FilePostAdapter()
        // 评论列表标题
        val commentTitleAdapter = CommentsTitleBinder()

        val loadMoreAdapter = LoadMoreCommentsBinder()
        val parentCommentAdapter = ParentTextCommentBinder()
        val parentVoiceCommentAdapter = ParentVoiceCommentAdapter()
        val parentStickerCommentAdapter: MessageBinder = ParentStickerCommentBinder()
        val childCommentAdapter = ChildTextCommentBinder()
        val childVoiceCommentAdapter = ChildVoiceCommentAdapter() // 子级语音
        val childStickerCommentAdapter: BaseCommentAdapter = ChildStickerCommentBinder()
        // Each post binder gets the same three settings with this helper as listener. All but the
        // text binder also get this helper as item click listener.
        postAdapter.setNeedSeeMore(false)
        postAdapter.setDisappearEnabled(true)
        postAdapter.setListener(this)

        imagePostAdapter.setNeedSeeMore(false)
        imagePostAdapter.setDisappearEnabled(true)
        imagePostAdapter.setListener(this)
        imagePostAdapter.setOnItemClickListener(this)

        videoPostAdapter.setNeedSeeMore(false)
        videoPostAdapter.setDisappearEnabled(true)
        videoPostAdapter.setListener(this)
        videoPostAdapter.setOnItemClickListener(this)

        musicPostAdapter.setNeedSeeMore(false)
        musicPostAdapter.setDisappearEnabled(true)
        musicPostAdapter.setListener(this)
        musicPostAdapter.setOnItemClickListener(this)

        fileAdapter.setNeedSeeMore(false)
        fileAdapter.setDisappearEnabled(true)
        fileAdapter.setListener(this)
        fileAdapter.setOnItemClickListener(this)

        voicePostAdapter.setNeedSeeMore(false)
        voicePostAdapter.setDisappearEnabled(true)
        voicePostAdapter.setListener(this)
        voicePostAdapter.setOnItemClickListener(this)


        // Parent comment binders take this helper through two setters each, while the sticker
        // binders take it through one.
        parentCommentAdapter.attachListener(this)
        parentCommentAdapter.setListener(this)

        parentVoiceCommentAdapter.attachListener(this)
        parentVoiceCommentAdapter.setListener2(this)

        parentStickerCommentAdapter.attachListener(this)

        childCommentAdapter.setActionListener(this)
        childCommentAdapter.setListener(this)

        childVoiceCommentAdapter.setActionListener(this)
        childVoiceCommentAdapter.setListener(this)

        childStickerCommentAdapter.setActionListener(this)

        // Every row is a Message, so one class maps to many delegates. The linker below picks the
        // delegate for each row by position and content.
        adapter.register(Message::class).to(
            imagePostAdapter,// 图片帖子
            postAdapter,// 文字帖子
            videoPostAdapter,
            musicPostAdapter,
            voicePostAdapter,
            fileAdapter,
            commentTitleAdapter,//评论标题
            loadMoreAdapter,//加载更多子级评论

            parentCommentAdapter,//父级评论
            parentVoiceCommentAdapter,
            parentStickerCommentAdapter,

            childCommentAdapter,//子级评论
            childVoiceCommentAdapter,//子级语音评论
            childStickerCommentAdapter,

        ).withKotlinClassLinker { itemPosition, message ->
            getViewTypeClass(itemPosition, message)
        }

        activity.recyclerView.adapter = adapter
        // The predicate passes true only for position 1, the comments title row.
        activity.recyclerView.addItemDecoration(HeaderItemDecoration(activity.recyclerView, false) {
            isFirstItem(it)
        })
        // The layout manager is set after the adapter and decoration. All three are in place
        // before the first notify below.
        activity.recyclerView.layoutManager = LinearLayoutManager(activity)

        //给feedItems加上第一个数据
        activity.message?.let {
            // The post row is added only when the activity has a message. The title placeholder
            // after it is added in every case.
            activity.feedItems.add(it)
        }
        // 评论标题占位
        activity.feedItems.add(Message())
        // The adapter now shows the post and the blank title row until comments arrive.
        adapter.items = activity.feedItems
        loadMoreAdapter.setListener(this)
        adapter.notifyDataSetChanged()


        // Asks the model for the first page of top-level comments. This method does not handle the
        // reply.
        activity.universeModel.getStartPostDetailParentsCommentList(activity.message)
    }

    /**
     * Picks the row binder for each item; every class returned here must be among the delegates
     * registered above. Position 0 is always the post and position 1 always the comments title;
     * past that the first matching check wins, so a sticker reply of level 1 or deeper uses the
     * sticker binder even when it has text.
     */
    private fun getViewTypeClass(position: Int, message: Message): KClass<out ItemViewDelegate<Message, *>> {
        // feedPostType codes 10 to 60 each pick a post binder, and any other code falls back to
        // the text binder.
        if (position == 0) {
            val post = message.content?.dataComplexRaw?.dataFeedPost
            return when (post.feedPostType()) {
                10 -> TextPostAdapter::class
                20 -> ImagePostItemBinder::class
                30 -> VideoPostAdapter::class
                40 -> MusicPostAdapter::class
                50 -> FeedPostVoiceAdapter::class
                60 -> FilePostAdapter::class
                else -> TextPostAdapter::class
            }
        }
        // These flags are only used from position 2 onward.
        val isAudio = message.content?.dataAudio != null
        val isSticker = isStickerMessage(message)
        val isTextEmpty = message.content?.dataText.isNullOrEmpty()
        if (position == 1) {
            return CommentsTitleBinder::class
        }
        if (message.loadMoreComments) {
            return LoadMoreCommentsBinder::class
        }
        // Reply checks come first, for level 1 or deeper, in the order sticker, text, voice. A
        // level-2 reply with text and a photo gets the child text binder.
        if ((message.commentNodeInfo?.level ?: 0) >= 1 && isSticker) {
            return ChildStickerCommentBinder::class
        }
        if ((message.commentNodeInfo?.level ?: 0) >= 1 && !isTextEmpty) {
            return ChildTextCommentBinder::class
        }
        if ((message.commentNodeInfo?.level ?: 0) >= 1 && isAudio) {
            return ChildVoiceCommentAdapter::class
        }
        // A comment with a photo that did not match a reply check uses the image post binder. A
        // level-0 comment with text and a photo shows as an image, because this check comes before
        // the parent text check.
        if (message.content?.dataPhoto != null) {
            return ImagePostItemBinder::class
        }
        // level == 0 is false when commentNodeInfo is null, so such rows skip the parent checks
        // and use the text binder below.
        if (message.commentNodeInfo?.level == 0 && isSticker) {
            return ParentStickerCommentBinder::class
        }
        if (message.commentNodeInfo?.level == 0 && !isTextEmpty) {
            return ParentTextCommentBinder::class
        }
        if (message.commentNodeInfo?.level == 0 && isAudio) {
            return ParentVoiceCommentAdapter::class
        }
        return ParentTextCommentBinder::class
    }

    /**
     * Despite its name, it is true only for index 1, the title row, not for index 0.
     */
    private fun isFirstItem(position: Int): Boolean {
        return position == 1
    }

    fun setupToolbar() {
        activity.refreshLayout.setEnableRefresh(false)
        activity.refreshLayout.setEnableLoadMore(false)
        // Calls the private loader through the activity's listHelper reference. It is unreachable
        // while load-more stays disabled.
        activity.refreshLayout.setOnLoadMoreListener {
            activity.listHelper.loadParentComments()
        }
    }

    /**
     * position is the load-more row. It must carry commentNodeInfo with a root, because both are
     * dereferenced with !! before the coroutine starts.
     */
    override fun onLoadMore(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.lastIndex < position) return
        val item = adapter.items[position] as Message
        // index and indexRoot drop the two fixed rows. With the root at 5 and the load-more row at
        // 9, index is 7 and indexRoot is 3. The offset index - indexRoot - 1 is then 3, the
        // replies already shown at rows 6 to 8, and 4 more are fetched.
        val index = adapter.items.indexOf(item) - 2
        val rootParentMsg = item.commentNodeInfo!!.root!!
        val indexRoot = adapter.items.indexOf(rootParentMsg) - 2

        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Stops early if the process was marked killed, here and again before touching views
            // on the main thread.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val list = UniverseCommunityRepository.fetchMoreComment(item, index - indexRoot - 1, 4)
                // Drops fetched messages already in the list, matched by timeStamp and msgCrc, so
                // a repeated page adds no rows twice.
                val result = removeDuplicates(ArrayList<Any>(list))
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // An empty page on a load-more row means nothing is left, so the row
                        // itself is removed.
                        if (result.isEmpty() && item.loadMoreComments) {
                            (adapter.items as ArrayList<Any>).removeAt(position)
                            adapter.notifyItemRemoved(position)
                        } else {
                            (adapter.items as ArrayList<Any>).addAll(index + 2, result)
                            // index + 2 equals position, so the new replies go in just above the
                            // load-more row and push it down. Three results at 9 fill rows 9 to 11
                            // and move load-more to 12.
                            adapter.notifyItemRangeInserted(index + 2, result.size)
                            adapter.notifyItemRangeChanged(index + 2, result.size)

                            //如果没有更多的数据了,移除Load more
                            val lastMsg = result[result.lastIndex] as Message
                            // When the last fetched reply says hasMore is false, the row right
                            // after the inserted block, which is the load-more row, is removed.
                            lastMsg.commentNodeInfo?.let {
                                if (!it.hasMore) {
                                    val loadMoreIndex = adapter.items.indexOf(result[result.size - 1]) + 1
                                    val loadMoreItem = adapter.items[loadMoreIndex]
                                    (adapter.items as ArrayList<Any>).remove(loadMoreItem)
                                    adapter.notifyItemRemoved(loadMoreIndex)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Errors in the list edit are logged and leave the list as it was at the
                        // point of failure.
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Pages top-level comments from the last row. If that row is a reply, its root is used, so the
     * next page starts after the last parent's timestamp, or 0 when it has none.
     */
    private fun loadParentComments() {
        if (adapter.items.isEmpty()) return
        val firstItem = adapter.items[adapter.items.size - 1] as Message
        val item = firstItem.commentNodeInfo?.root ?: firstItem
        activity.universeModel.getMorePostDetailParentsCommentList(activity.message, item.timeStamp ?: 0L)
    }

    /**
     * Prepares a reply to the tapped comment. The input is cleared before the removal check, so it
     * is emptied even if the comment turns out to be deleted.
     */
    override fun onMoreClick(index: Int) {
        val inputView = activity.feedInput
        if (adapter.items.isEmpty() || adapter.items.size <= index) return
        // 先清空输入框
        inputView.input.setText("")
        val message = adapter.items[index] as Message

        checkRemoved(message) {
            // bindingMsg marks which message the next send replies to. The hint shows the sender's
            // name, and the keyboard opens after 200 ms.
            inputView.bindingMsg = message
            inputView.input.hint = fitText(String.format(getStringOrEmpty(StringResourceIds.REPLY_TO), message.senderName))
            inputView.input.postDelayed({ KeyboardUtils.showKeyboard(inputView.input) }, 200L)
        }
    }

    /**
     * Same reply setup as onMoreClick, reached from the avatar action.
     */
    override fun onAvatarAction(index: Int) {
        val inputView = activity.feedInput
        if (adapter.items.isEmpty() || adapter.items.size <= index) return
        // 先清空输入框
        inputView.input.setText("")
        val message = adapter.items[index] as Message
        checkRemoved(message) {
            inputView.bindingMsg = message
            inputView.input.hint = fitText(String.format(getStringOrEmpty(StringResourceIds.REPLY_TO), message.senderName))
            inputView.input.postDelayed({ KeyboardUtils.showKeyboard(inputView.input) }, 200L)
        }
    }

    override fun onPostNameClick(position: Int) {
        showProfile(position)
    }

    override fun onReplyAction(position: Int) {
       showCommentOptions(position)
    }

    override fun onForwardClick(position: Int) {
        // Checks only the post, then shows a toast with the position.
        checkRemoved(activity.message) {
            showToast("$position forward clicked")
        }
    }

    /**
     * Passes the current likedByMe value so the repository can flip it. The row is then rebound
     * with payload 0.
     */
    override fun onLikeClick(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val forwardMessage = adapter.items[position] as Message
        checkRemoved(forwardMessage) {
            UniverseCommunityRepository.toggleFeedLikeState(forwardMessage, forwardMessage.content?.dataFeedLike?.likedByMe == true)
            adapter.notifyItemChanged(position, 0)
        }
    }

    override fun onLikeAction(position: Int) {
        showProfile(position)
    }

    override fun onShareClick(position: Int) {
        checkRemoved(activity.message) {
            showToast("$position share clicked")
        }
    }

    /**
     * After toggling, it posts the message on event_feed_post_item_like_update for observers of
     * that key. The row is rebound even when the position check fails.
     */
    override fun onPostLikeClick(position: Int) {
        checkRemoved(activity.message) {
            if (adapter.items.isNotEmpty() && adapter.items.size > position) {
                val message = adapter.items[position] as Message
                UniverseCommunityRepository.toggleFeedLikeState(message, message.content?.dataFeedLike?.likedByMe == true)
                LiveEventBus.get("event_feed_post_item_like_update", Message::class.java).postDelay(message, 0L)
            }
            adapter.notifyItemChanged(position, 0)
        }
    }

    /**
     * Uses the quoted message's greeting and timeStamp. When the greeting matches the post's, it
     * opens the feed profile with the post's chat or -1. Otherwise message.chat must be non-null.
     */
    override fun onMoreAction(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        val communityId = message.content?.quote?.quotedMessage?.greeting
        val grpId = message.content?.quote?.quotedMessage?.timeStamp
        if(communityId == activity.message?.greeting){
            FeedProfileActivity.start(activity, activity.message?.chat ?: -1)
        }else{
            ProfileActivity.startWithUid(activity, communityId, grpId, message.chat!!, message.senderContact?.peerId)
        }
    }

    /**
     * Voice comments, voice bubbles and voice posts all go to audioHelper.togglePlay with the
     * row's position and message.
     */
    override fun onVoiceClicked(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val msg = adapter.items[position] as Message
        activity.audioHelper.togglePlay(position, msg)
    }

    override fun onNameClick(position: Int) {
        showProfile(position)
    }

    /**
     * The same like toggle as onLikeClick, reached from the name row's second action.
     */
    override fun onNameSecondAction(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        checkRemoved(message) {
            UniverseCommunityRepository.toggleFeedLikeState(message, message.content?.dataFeedLike?.likedByMe == true)
            adapter.notifyItemChanged(position, 0)
        }
    }

    override fun onNameFirstAction(position: Int) {
        showProfile(position)
    }

    override fun onAvatarClick(position: Int) {
        showProfile(position)
    }

    override fun onBubbleClicked(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val msg = adapter.items[position] as Message
        activity.audioHelper.togglePlay(position, msg)
    }

    override fun onPostAvatarClick(position: Int) {
        showProfile(position)
    }

    /**
     * Checks the post, then opens the keyboard only if it is not already shown.
     */
    override fun onCommentClick(position: Int) {
        checkRemoved(activity.message) {
            if (!activity.isKeyboardActive) {
                KeyboardUtils.showKeyboard(activity.feedInput.input)
            }
        }
    }

    /**
     * Opens the map screen with the post's location. Latitude and longitude are turned into
     * Double, and a missing location passes nulls for every field.
     */
    override fun onTextClick(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val forwardMessage = adapter.items[position] as Message
        val location = forwardMessage.content?.dataComplexRaw?.dataFeedPost?.location
        MapDetailActivity.launch(
            activity,
            latitude = location?.latitude?.toDouble(),
            longitude = location?.longitude?.toDouble(),
            title = location?.name,
            content = location?.city
        )
    }

    override fun onItemClick(index: Int) {
        showCommentOptions(index)
    }

    override fun onChildItemClick(index: Int) {
        showCommentOptions(index)
    }

    /**
     * Connects the options dialog back to the helper. position and text are captured when the
     * dialog opens, so they refer to the row as it was at that moment.
     */
    class CommentOptionsCallback(
        val text: String?,
        val helper: FeedPostDetailListHelper,
        val position: Int
    ) : CommentClickOptionsDialog.OptionsListener {
        override fun onDelete() {
            // Deletion needs a second confirmation. The confirm action closes the dialog and then
            // calls deleteComment with the saved position.
            TextConfirmedDialog.showOnce(
                helper.activity.supportFragmentManager,
                getStringOrEmpty(StringResourceIds.DELETE_COMMENT_NOTICE),
                getStringOrEmpty(StringResourceIds.DELETE_BUTTON),
                ColorIds.dialog_bottom_delete_text_color,
                {
                    TextConfirmedDialog.dismiss(helper.activity.supportFragmentManager)
                    helper.deleteComment(position)
                }
            )
        }

        override fun onReply() {
            // Reply from the dialog reuses the same reply setup as a tap.
            helper.onMoreClick(position)
        }

        override fun onCopy() {
            // text is the comment's dataText and may be null.
            copyToClipboard(text)
        }

    }

    /**
     * Music, image and video taps each set their own imageViewerType, add the message to
     * activity.imageViewerMessages, and open the viewer 100 ms later through runDelayed.
     */
    override fun onMusicClick(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        message.imageViewerType = 3
        activity.imageViewerMessages.add(message)
        runDelayed(activity, 100L) {
            ImageViewerBuilder.createFeedPostViewer(activity, message, false).show()
        }
    }

    override fun onImageClick(position: Int, view: View?) {
    }

    override fun onImageClick(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        message.imageViewerType = 1
        activity.imageViewerMessages.add(message)
        runDelayed(activity, 100L) {
            ImageViewerBuilder.createFeedPostViewer(activity, message, false).show()
        }
    }

    /**
     * Files open in the file detail screen instead of the viewer.
     */
    override fun onFileClick(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        FileDetailActivity.startFileDetail(activity, message, false)
    }

    override fun onVideoClick(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        message.imageViewerType = 4
        activity.imageViewerMessages.add(message)
        runDelayed(activity, 100L) {
            ImageViewerBuilder.createFeedPostViewer(activity, message, false).show()
        }
    }

    override fun onVoiceClick(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val msg = adapter.items[position] as Message
        activity.audioHelper.togglePlay(position, msg)
    }

    fun onItemClick7(position: Int) {
        showCommentOptions(position)
    }

    override fun onPostItemClick(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val msg = adapter.items[position] as Message
        val feedPost = msg.content?.dataComplexRaw?.dataFeedPost
        feedPost.feedPostType()
    }

    /**
     * Picks one of three profile screens. If the greeting matches the post's, the feed profile
     * opens. If the sender is the current peer, that peer's own profile opens. Otherwise the
     * sender's profile opens, which needs message.chat to be non-null.
     */
    fun showProfile(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        if (message.greeting == activity.message?.greeting) {
            FeedProfileActivity.start(activity, activity.message?.chat ?: -1)
            return
        }
        val senderContact = message.senderContact
        if (senderContact != null) {
            val myUid = AppConstants.selfPeerId
            if (senderContact.peerId == myUid) {
                ProfileActivity.startWithPeer(activity, 1, myUid, false)
                return
            }
        }
        ProfileActivity.startWithUid(activity, message.greeting, message.timeStamp, message.chat!!, message.senderContact?.peerId)
    }

    /**
     * The dialog receives whether the comment has text and whether the current peer sent it. The
     * callback keeps the text and position for the chosen option.
     */
    fun showCommentOptions(position: Int) {
        if (adapter.items.isEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        val dataText = message.content?.dataText
        val hasText = !dataText.isNullOrEmpty()
        // 自己发的评论才能删除
        val isMine = message.senderContact?.peerId == AppConstants.selfPeerId
        val dialog = CommentClickOptionsDialog(hasText, isMine, CommentOptionsCallback(dataText, this, position))
        showDialogIfNotShown(dialog, activity.supportFragmentManager, CommentClickOptionsDialog::class.java.simpleName)
    }

    fun replaceItems(newItems: ArrayList<Any>) {
        if(activity.message == null) return
        // Keeps the post and title rows and swaps all comments for newItems. It needs at least two
        // rows, and the adapter ends up with a new list.
        val firstItems = this.adapter.items.subList(0,2)
        this.adapter.items = emptyList()
        this.adapter.items = (firstItems+newItems)
        this.adapter.notifyDataSetChanged()
    }

    /**
     * Builds a new list and notifies from the old end. With 10 rows and 4 new items, rows 10 to 13
     * are inserted.
     */
    fun appendItems(newItems: List<Any>) {
        val oldSize = this.adapter.items.size
        this.adapter.items = (this.adapter.items+newItems)
        this.adapter.notifyItemRangeInserted(oldSize, newItems.size)
    }

    fun insertItemsAtTop(newItems: List<Any>) {
        (this.adapter.items as ArrayList<Any>).addAll(2, newItems)
        // Index 2 is directly under the title row, so these items become the first comments.
        this.adapter.notifyItemRangeInserted(2, newItems.size)
    }

    fun insertItems(newItems: List<Any>, position: Int) {
        (this.adapter.items as ArrayList<Any>).addAll(position, newItems)
        // Inserts in place at the caller's position, which must be within 0..size.
        this.adapter.notifyItemRangeInserted(position, newItems.size)
    }

    /**
     * Deletes a reply. The last row whose parent is this message marks its final direct reply. If
     * that row comes after position, the message has replies shown, and they are removed with it.
     */
    fun removeChildComment(message: Message, position: Int) {
        val parentMessage = adapter.items.findLast { (it as? Message)?.commentNodeInfo?.parent.isSameMessage(message) }
        val parentPosition = adapter.items.indexOf(parentMessage)
        if(parentPosition > position){
            UniverseCommunityRepository.revokeMessage(message.chat!!, message)
            (adapter.items as ArrayList<Any>).removeAt(position)
            // The message is revoked and removed first. Its direct replies are then found by a
            // walk over the whole list.
            adapter.notifyItemRemoved(position)
            var startPosition = -1
            (adapter.items as ArrayList<Any>).iterator().apply {
                // startPosition follows the adapter index of the current row. After a removal it
                // steps back one, so the next row gets the index the removed one had. Example: A
                // at 5 with replies at 6 and 7; after A goes, the replies sit at 5 and 6, and each
                // is removed and notified at 5.
                while (hasNext()){
                    startPosition++
                    val childMessage = next() as Message
                    val rootMessage = childMessage.commentNodeInfo
                    if(rootMessage?.parent.isSameMessage(message)){
                        UniverseCommunityRepository.revokeMessage(message.chat!!, childMessage)
                        remove()
                        adapter.notifyItemRemoved(startPosition)
                        // 移除后后续条目前移一位
                        startPosition--
                    }

                }
            }
        }else{
            // No replies shown after it, so only this message is revoked and removed by equality.
            UniverseCommunityRepository.revokeMessage(message.chat!!, message)
            (adapter.items as ArrayList<Any>).remove(message)
            adapter.notifyItemRemoved(position)
        }
    }

    /**
     * Deletes a top-level comment and its thread. The last row whose root is this message, which
     * can be its load-more row, marks where the thread ends.
     */
    fun removeComment(message: Message, position: Int) {
        val parentMessage = adapter.items.findLast { (it as? Message)?.commentNodeInfo?.root.isSameMessage(message) }
        val parentPosition = adapter.items.indexOf(parentMessage)
        if(parentPosition > position){
            UniverseCommunityRepository.revokeMessage(message.chat!!, message)
            // Every reply sharing this root is revoked. Load-more rows are skipped because they
            // hold no message to revoke.
            for (item in adapter.items) {
                val childMessage = item as Message
                if (childMessage.commentNodeInfo?.root.isSameMessage(message) && !childMessage.loadMoreComments) {
                    UniverseCommunityRepository.revokeMessage(message.chat!!, childMessage)
                }
            }
            (adapter.items as ArrayList<Any>).subList(position, parentPosition+1).clear()
            // Clears the block from position to the thread's end, inclusive. A parent at 4 with
            // its thread ending at 8 removes 5 rows starting at 4. This relies on the thread rows
            // being next to each other.
            adapter.notifyItemRangeRemoved(position, parentPosition-position+1)
        }else{
            UniverseCommunityRepository.revokeMessage(message.chat!!, message)
            (adapter.items as ArrayList<Any>).remove(message)
            adapter.notifyItemRemoved(position)
        }
    }

    /**
     * Finds a row by timeStamp, sender and msgCrc rather than by identity, so a message loaded
     * again still matches. Returns -1 when none does.
     */
    fun indexOfMessage(message: Message): Int {
        for (index in this.adapter.items.indices) {
            val item = this.adapter.items[index]
            if (item is Message && message.timeStamp == item.timeStamp && message.sender == item.sender && message.msgCrc == item.msgCrc) {
                return index
            }
        }
        return -1
    }


    /**
     * A null item runs nothing. Otherwise block runs later on the main thread, after this call
     * returns.
     */
    fun checkRemoved(item: Message?, block: () -> Unit) {
        if (item == null) return
        activity.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Only the post's removal state is checked when the item is the post itself. For a
                // comment, both the post and the comment are checked.
                val isPost = item.isSameMessage(activity.message)
                var postDeleted = false
                var commentDeleted = false
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        postDeleted = activity.message.isFeedMsgRemoved()
                        if (!isPost) {
                            commentDeleted = item.isFeedMsgRemoved()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
                // A removed post wins over everything. A toast is shown, the post goes out on
                // event_feed_post_removed_remote, the screen closes and block is skipped.
                if (postDeleted) {
                    showToastTip(StringResourceIds.POST_DELETED, true)
                    LiveEventBus.get("event_feed_post_removed_remote", Message::class.java).postDelay(activity.message, 0L)
                    activity.onBackPressed()
                    return@launch
                }
                if (!isPost) {
                    if (!commentDeleted) {
                        block.invoke()
                    } else {
                        showToastTipShort(StringResourceIds.COMMENT_HAS_BEEN_DELETED)
                    }
                } else {
                    block.invoke()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    fun deleteComment(position: Int) {
        try {
            // Copies the items into a new ArrayList first, so the in-place removals that follow
            // edit a list the adapter owns.
            adapter.items = ArrayList(adapter.items)
            if(adapter.items.isEmpty() || adapter.items.size <= position) return
            val message = adapter.items[position] as Message
            checkRemoved(message) {
                // Level 0 uses the thread removal. Any other level, or missing node info, uses the
                // reply removal.
                message.commentNodeInfo.let {
                    if(it?.level == 0){
                        removeComment(message, position)
                    }else{
                        removeChildComment(message, position)
                    }
                }
            }
        }catch (e: Exception){
            // Only errors raised before the check starts end up here. Errors inside block are
            // caught in checkRemoved.
            Logger.exception(e)
        }

    }

    /**
     * Edits the given list in place and returns it. Each element, and each existing row it is
     * compared with, must be a Message.
     */
    fun removeDuplicates(list: ArrayList<Any>): List<Any> {
        val iterator = list.iterator()
        while (iterator.hasNext()){
            val element = iterator.next() as Message
            if(adapter.items.find { (it as Message).timeStamp == element.timeStamp && it.msgCrc == element.msgCrc } != null){
                iterator.remove()
            }
        }
        return list
    }

    /**
     * Expiry is the post's timeStamp plus communityTTL, compared with the current time in
     * milliseconds. Past it, the scroll timer stops and the screen closes.
     */
    fun checkPostExpiry() {
        if (adapter.items.isEmpty()) return
        val messageFwd = adapter.items[0] as Message
        if (messageFwd.timeStamp!! + messageFwd.communityTTL < System.currentTimeMillis()) {
            activity.scrollHelper.cancelTimer()
            activity.finish()
        } else if (messageFwd.timeStamp!! + messageFwd.communityTTL - System.currentTimeMillis() < 1 * 60 * 1000) {
            adapter.notifyItemChanged(0, 3)
        }
    }
}
