/*
 * Drives the feed list of a profile screen, where every row is a Message and row 0 is always a
 * header message built by updateHeaderItem. setupRecyclerView must run first: it registers one
 * delegate per post kind, and a second call returns at once. Fetched pages and pushed messages are
 * merged into adapter.items with duplicates skipped, and after each merge the activity's image
 * viewer list is rebuilt from the rows. Pushed messages are batched by a restartable 200 ms timer,
 * then sorted and placed by timestamp. Most post taps first check on an IO coroutine whether the
 * post was removed, and drop the row if so.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.imageviewer.ImageViewerBuilder
import app.res2.StringResourceIds
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.recyclerview.OffsetLinearLayoutManager
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.post.FeedMainDefaultDelegate
import com.jalberio.im.component.feed.post.FeedMainInfoDelegate
import com.jalberio.im.component.feed.post.FeedPostVoiceAdapter
import com.jalberio.im.component.feed.post.FilePostAdapter
import com.jalberio.im.component.feed.post.ImagePostItemBinder
import com.jalberio.im.component.feed.post.MusicPostAdapter
import com.jalberio.im.component.feed.post.PostItemBinder
import com.jalberio.im.component.feed.post.TextPostAdapter
import com.jalberio.im.component.feed.post.VideoPostAdapter
import com.jalberio.im.component.message.data.FeedComparator
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.FileDetailActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.feedPostType
import com.jalberio.im.component.utils.extension.isExcludedFromFeed
import com.jalberio.im.component.utils.extension.isFeedMsgRemoved
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.isValidFeedPost
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.toastResource
import com.jalberio.im.component.utils.extension.toastText
import com.jalberio.im.component.utils.extension.updateImageViewerType
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements every delegate's click interface, so taps arrive here with an adapter position; each
 * handler bounds-checks that position against adapter.items before casting the row to Message.
 */
class FeedProfileListHelper(val activity: FeedProfileActivity):
    PostItemBinder.PostActionListener,
    FeedPostVoiceAdapter.VoiceClickListener,
    VideoPostAdapter.OnVideoClickListener,
    ImagePostItemBinder.OnImageClickListener,
    FilePostAdapter.OnFileClickListener,
    MusicPostAdapter.OnMusicClickListener {
    /**
     * Every entry is a Message, and the many casts rely on that. Index 0 is the header; post rows
     * follow newest first, which insertPositionFor assumes.
     */
    val adapter = MultiTypeAdapter()
    /**
     * checkPostTTL walks this list; being copy-on-write, its iterator reads a snapshot, so changes
     * made during the walk do not break the loop.
     */
    val visibleMessageList = CopyOnWriteArrayList<Message>()

    /**
     * Guards setupRecyclerView so delegates and listeners are registered once.
     */
    private var setupListened = false
    /**
     * Set by the two-argument onImageClick just before the secondary popup is shown.
     */
    var selectedMessage: Message? = null
    var isShowing = false

    /**
     * Holds the batch timer; queueMessage cancels and replaces it on each call, and only this
     * class can assign it.
     */
    var sortTimer: CountDownTimer? = null
        private set
    /**
     * Messages collected while the timer runs; onFinish sorts them and clears the list after
     * placing them.
     */
    val pendingMessages = arrayListOf<Message>()

    /**
     * feedMode only sets showMoreIcon on the six post delegates. The text delegate gets this class
     * as listener but no item click listener, unlike the other five.
     */
    fun setupRecyclerView(feedMode: Boolean) {
        if (setupListened) return
        setupListened = true

        val mainInfoAdapter = FeedMainInfoDelegate()
        val mainDefaultAdapter = FeedMainDefaultDelegate()
        val textPostAdapter = TextPostAdapter()
        val imagePostAdapter = ImagePostItemBinder()
        val videoPostAdapter = VideoPostAdapter()
        val musicPostAdapter = MusicPostAdapter()
        val voicePostAdapter = FeedPostVoiceAdapter()
        val filePostAdapter = FilePostAdapter()

        textPostAdapter.needSeeMore = true
        textPostAdapter.showTimeLimit = false
        textPostAdapter.showMoreIcon = feedMode
        textPostAdapter.listener = this
        imagePostAdapter.needSeeMore = true
        imagePostAdapter.showTimeLimit = false
        imagePostAdapter.showMoreIcon = feedMode
        imagePostAdapter.listener = this
        imagePostAdapter.setOnItemClickListener(this)
        videoPostAdapter.needSeeMore = true
        videoPostAdapter.showTimeLimit = false
        videoPostAdapter.showMoreIcon = feedMode
        videoPostAdapter.listener = this
        videoPostAdapter.setOnItemClickListener(this)
        musicPostAdapter.needSeeMore = true
        musicPostAdapter.showTimeLimit = false
        musicPostAdapter.showMoreIcon = feedMode
        musicPostAdapter.listener = this
        musicPostAdapter.setOnItemClickListener(this)
        voicePostAdapter.needSeeMore = true
        voicePostAdapter.showTimeLimit = false
        voicePostAdapter.showMoreIcon = feedMode
        voicePostAdapter.listener = this
        voicePostAdapter.setOnItemClickListener(this)
        filePostAdapter.needSeeMore = true
        filePostAdapter.showMoreIcon = feedMode
        filePostAdapter.showTimeLimit = false
        filePostAdapter.listener = this
        filePostAdapter.setOnItemClickListener(this)

        // One item class maps to many delegates, so the linker below picks a delegate per row from
        // its position and content.
        adapter.register(Message::class)
            .to(
                mainInfoAdapter,
                mainDefaultAdapter,
                voicePostAdapter,
                videoPostAdapter,
                musicPostAdapter,
                imagePostAdapter,
                textPostAdapter,
                filePostAdapter
            )
            .withKotlinClassLinker { position, item ->
                // position 0 is the header; position 1 shows the default item when it has no content
                if (position == 0) {
                    // Row 0 is always the header, whatever message it holds.
                    FeedMainInfoDelegate::class
                } else if (position == 1 && item.content == null) {
                    FeedMainDefaultDelegate::class
                } else {
                    // feed post type codes
                    val result: KClass<out ItemViewDelegate<Message, *>> =
                        when (item.content?.dataComplexRaw?.dataFeedPost.feedPostType()) {
                            // Each post type code picks one delegate, and any other value falls
                            // back to TextPostAdapter.
                            10 -> TextPostAdapter::class
                            20 -> ImagePostItemBinder::class
                            30 -> VideoPostAdapter::class
                            40 -> MusicPostAdapter::class
                            50 -> FeedPostVoiceAdapter::class
                            60 -> FilePostAdapter::class
                            else -> TextPostAdapter::class
                        }
                    result
                }
            }
        activity.refreshLayout.setEnableRefresh(true)
        activity.recyclerView.adapter = adapter
        // Swaps in the offset-aware layout manager and attaches the profile scroll listener once,
        // which the setup guard ensures.
        activity.recyclerView.layoutManager = OffsetLinearLayoutManager(activity)
        activity.recyclerView.addOnScrollListener(ProfileScrollListener(activity))
    }

    fun loadStartFeedList() {
        // Requests the first page for this community; results reach the list through the view
        // model's observers.
        activity.universeViewModel.getStartFeedList(activity.communityId)
    }

    /**
     * Uses the last row's timestamp as the paging cursor. With only the header present that cursor
     * is Long.MAX_VALUE, set in updateHeaderItem.
     */
    fun loadMoreFeed() {
        if (adapter.items.isNullOrEmpty()) return
        val lastItem = adapter.items[adapter.items.size - 1] as Message
        activity.universeViewModel.getMoreFeedList(activity.communityId, lastItem.timeStamp!!)
    }

    fun refreshFeedList() {
        // Needs the header plus one row, since row 1 is the newest post.
        if (adapter.items.size < 2) return
        val firstMessage = adapter.items[1] as Message
        // If row 1 is a real post, only posts newer than it are fetched; otherwise (for example
        // the empty placeholder) the first page is loaded again.
        if (isValidFeedPost(firstMessage)) {
            activity.universeViewModel.getLatestFeedList(activity.communityId, firstMessage.timeStamp!!)
        } else {
            loadStartFeedList()
        }
    }

    /**
     * The removal check runs on IO, and block runs on the main thread only if the post still
     * exists.
     */
    fun checkRemoved(position: Int, block: () -> Unit) {
        // The position is read now. After the IO check, the removal looks the checked post up
        // again, since rows may have moved meanwhile.
        if (position < 0 || adapter.items.isNullOrEmpty() || adapter.items.size <= position) return
        val item = (adapter.items[position] as Message)
        activity.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // If the check throws, deleted stays false and block still runs.
                var deleted = false
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        deleted = item.isFeedMsgRemoved()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
                if (deleted) {
                    toastResource(StringResourceIds.POST_DELETED)

                    val currentIndex = indexOfMessageStrict(item)
                    // Index 0 is the header and -1 means the row is already gone, so neither is
                    // removed.
                    if (currentIndex > 0) removeItemAt(currentIndex)
                } else {
                    block()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * A new ArrayList replaces adapter.items before removal, so the adapter gets a fresh list
     * instance.
     */
    fun removeItemAt(position: Int) {
        if (position < 0) return
        adapter.items = ArrayList(adapter.items)
        (adapter.items as ArrayList<Any>).removeAt(position)
        adapter.notifyItemRemoved(position)

        // Once only the header is left, after 200 ms the bottom scroll helper is reset if the list
        // no longer fills the root view.
        if (adapter.items.size < 2) {
            activity.recyclerView.postDelayed({
                if (activity.recyclerView.height <= activity.root.height) {
                    activity.bottomHelperScroll.resetState()
                }
            }, 200)
        }
        // Lets the state helper update the screen state after every removal.
        activity.stateHelper.refreshState()
    }

    /**
     * With no rows, a synthetic header message is created whose timestamp, Long.MAX_VALUE, is
     * above any post's.
     */
    fun updateHeaderItem(contact: Contact) {
        if (adapter.items.isNullOrEmpty()) {
            adapter.items = ArrayList()
            (adapter.items as ArrayList<Any>).add(
                0,
                Message(
                    chat = activity.communityId,
                    timeStamp = Long.MAX_VALUE,
                    sender = activity.communityId,
                    communityContact = contact
                )
            )
            activity.listHelper.adapter.notifyItemInserted(0)
            return
        }
        // With rows present, the header is reused with the new contact and every post row is
        // dropped, leaving a list of one row and a full refresh.
        val message = adapter.items[0] as Message
        message.communityContact = contact

        (adapter.items as ArrayList<Any>).clear()
        (adapter.items as ArrayList<Any>).add(message)
        activity.listHelper.adapter.notifyDataSetChanged()
    }

    fun refreshHeaderItem() {
        // The payload true makes the header rebind partially instead of fully.
        adapter.notifyItemChanged(0, true)
    }

    /**
     * Rebuilt from every row in order, then sorted with FeedComparator, so the viewer list follows
     * the current rows after each merge.
     */
    fun rebuildImageViewerList() {
        activity.imageViewerMessages.clear()
        for (item in adapter.items) {
            if (item is Message) {
                addImageViewerMessage(item)
            }
        }
        Collections.sort(activity.imageViewerMessages, FeedComparator)
    }

    fun addImageViewerMessage(message: Message) {
        // updateImageViewerType decides the type; rows left at -1 never reach the viewer.
        updateImageViewerType(message)
        if (message.imageViewerType != -1) {
            activity.imageViewerMessages.add(message)
        }
    }

    /**
     * Appends an older page at the end. Duplicates are removed from the caller's list in place, by
     * checking each message against every current row.
     */
    fun addMessages(feedUpdateList: ArrayList<Message>) {
        if (feedUpdateList.isNotEmpty()) {
            val it = feedUpdateList.iterator()
            while (it.hasNext()) {
                val message = it.next()
                for (item in adapter.items) {
                    val itm = item as Message
                    if (message.isSameMessage(itm)) {
                        it.remove()
                        break
                    }
                }
            }
            if (feedUpdateList.isNotEmpty()) {
                // Example: header plus 5 posts gives 6 rows; a page of 4 with 1 duplicate leaves
                // 3, inserted at positions 6 to 8.
                val startIndex = adapter.items.size
                val newList = adapter.items + feedUpdateList
                adapter.items = newList

                rebuildImageViewerList()

                adapter.notifyItemRangeInserted(startIndex, feedUpdateList.size)
            }
        }
    }

    /**
     * Each call cancels the previous timer, so the batch flushes 200 ms after the last call. Three
     * messages 50 ms apart produce one flush, 200 ms after the third.
     */
    fun queueMessage(item: Message) {
        sortTimer?.cancel()

        pendingMessages.add(item)
        sortTimer = object : CountDownTimer(200, 100) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                Collections.sort(pendingMessages, FeedComparator)
                // With only the header, the whole sorted batch goes straight after it.
                if (adapter.items.size < 2) {
                    addToStartRecyclerView(pendingMessages)
                } else {
                    // Row 1 holds the newest post, so its timestamp divides the batch.
                    val earliest = adapter.items[1] as Message

                    // The batch is walked in reverse sorted order. Each message with a timestamp
                    // below row 1's is inserted at its place by timestamp, one at a time, unless
                    // already shown. The rest are restored to sorted order and added after the
                    // header with a full refresh.
                    val sortedMessages = ArrayList(pendingMessages.reversed())
                    val it = sortedMessages.iterator()
                    while (it.hasNext()) {
                        val item = it.next()
                        if (item.timeStamp!! < earliest.timeStamp!!) {
                            if (adapter.items.none { (it as Message).isSameMessage(item) }) {
                                val insertAt = insertPositionFor(item)
                                (adapter.items as ArrayList<Any>).add(insertAt, item)
                                adapter.notifyItemInserted(insertAt)
                            }
                            // Older messages leave the batch whether they were inserted or already
                            // shown, so only messages at least as new as row 1 remain.
                            it.remove()
                        }
                    }
                    rebuildImageViewerList()
                    val remainingList = ArrayList(sortedMessages.reversed())
                    // Earlier single inserts have already shifted positions; shouldNotify makes
                    // the rest go in with notifyDataSetChanged instead of a range insert.
                    addToStartRecyclerView(remainingList, shouldNotify = true)
                }
                // Runs after both branches. In the first branch, addToStartRecyclerView has
                // already pruned duplicates from this same list.
                pendingMessages.clear()
            }
        }
        sortTimer?.start()
    }

    /**
     * Scans from row 1, skipping the header, and returns the first row with a strictly smaller
     * timestamp. Rows [MAX, 900, 700, 500] give index 3 for 600 and also for 700, so equal
     * timestamps go after existing ones; with no smaller row it returns the end.
     */
    private fun insertPositionFor(message: Message): Int {
        for (index in 1 until adapter.items.size) {
            if ((adapter.items[index] as Message).timeStamp!! < message.timeStamp!!) return index
        }
        return adapter.items.size
    }

    fun addToStartRecyclerView(
        feedUpdateList: ArrayList<Message>,
        shouldNotify: Boolean = false
    ) {
        // The caller's list is pruned of messages already shown, in place; if nothing is left, the
        // adapter is untouched.
        if (feedUpdateList.isEmpty()) return

        val it = feedUpdateList.iterator()
        while (it.hasNext()) {
            val message = it.next()
            for (item in adapter.items) {
                val itm = item as Message
                if (message.isSameMessage(itm)) {
                    it.remove() // 安全移除
                    break
                }
            }
        }
        if (feedUpdateList.isEmpty()) return

        // Builds header, then new messages, then the old post rows, and swaps the new list in.
        val newList = ArrayList<Message>()
        val headerInfo = adapter.items[0] as Message
        newList.add(headerInfo)
        newList.addAll(feedUpdateList)
        for ((index, item) in adapter.items.withIndex()) {
            if (index > 0) {
                newList.add(item as Message)
            }
        }

        adapter.items = newList

        rebuildImageViewerList()

        if (shouldNotify) {
            val distinctItems = adapter.items.distinctBy { (it as Message).msgCrc }
            adapter.notifyDataSetChanged()
        } else {
            // Example: header plus 3 posts with 2 new messages inserts rows 1 and 2, and the old
            // posts move to rows 3 to 5.
            adapter.notifyItemRangeInserted(1, feedUpdateList.size)
        }

        // Probes the repository just below the last row's timestamp and enables load more only if
        // a message that isFeedMsgRemoved-free filtering keeps comes back; exclusion uses
        // isExcludedFromFeed.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // With the header and at most one post, the probe is skipped and load more stays
                // as it was.
                if (adapter.items.size <= 2) return@launch
                val lastItem =
                    adapter.items[adapter.items.size - 1] as Message
                val olderList = UniverseCommunityRepository.getFeedList(
                    activity.communityId,
                    lastItem.timeStamp!! - 1,
                    0,
                    1
                )
                val list = olderList?.filter { !isExcludedFromFeed(it) }
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // Runs on Main because it touches the refresh layout.
                        activity.refreshLayout?.setEnableLoadMore(!list.isNullOrEmpty())
                    } catch (e: Exception) {
                        e.printStackTrace()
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
     * Matches on timestamp and msgCrc and returns the first match, or -1.
     */
    fun indexOfMessage(message: Message): Int {
        adapter.items.forEachIndexed { index, feedItem ->
            val item = feedItem as Message
            if (item.timeStamp == message.timeStamp &&
                item.msgCrc == message.msgCrc
            ) {
                return index
            }
        }
        return -1
    }

    /**
     * Adds sender to the match; checkRemoved and the like handler use it to find a row again after
     * an async step.
     */
    fun indexOfMessageStrict(message: Message): Int {
        adapter.items.forEachIndexed { index, feedItem ->
            if (feedItem is Message &&
                message.timeStamp == feedItem.timeStamp &&
                message.sender == feedItem.sender &&
                message.msgCrc == feedItem.msgCrc
            ) {
                return index
            }
        }
        return -1
    }

    /**
     * Each visible post is looked up again by indexOfMessage, so rows already shifted by an
     * earlier removal in the same walk are still found.
     */
    fun checkPostTTL() {
        Logger.info("feed profile checkPostTTL, visibleMessageList size[${visibleMessageList.size}]")
        val it = visibleMessageList.iterator()
        while (it.hasNext()) {
            val item = it.next()
            if (item.content == null) continue
            val index = indexOfMessage(item)
            // Skips the header (0) and messages no longer listed (-1).
            if (index <= 0) continue
            // A post whose timestamp plus communityTTL is still ahead of now gets a partial rebind
            // with payload 3; otherwise its row is removed.
            if (item.timeStamp!! + item.communityTTL > System.currentTimeMillis()) {
                adapter.notifyItemChanged(index, 3)
            } else {
                removeItemAt(index)
            }
        }
    }

    /**
     * Null views and out-of-range positions are ignored.
     */
    override fun onImageClick(position: Int, view: View?) {
        view ?: return
        if (adapter.items.isNullOrEmpty() || adapter.items.size <= position) return
        if (!adapter.items.isNullOrEmpty() && adapter.items.isNotEmpty() && adapter.items.size > position) {
            selectedMessage = adapter.items[position] as Message
        }
        // Shifts the popup left by its measured width less 40 dp and up 16 dp; a 200 px popup with
        // 40 dp equal to 120 px gets an x offset of -80.
        activity.secondaryPopupWindow!!.showAsDropDown(
            view,
            -activity.secondaryPopupWindow!!.contentView.measuredWidth + dpToPx(40),
            dpToPx(-16)
        )
    }

    /**
     * Stops voice playback, marks the row with viewer type 1, then opens the viewer through
     * runDelayed with 100.
     */
    override fun onImageClick(position: Int) {
        if (!adapter.items.isNullOrEmpty() && adapter.items.isNotEmpty() && adapter.items.size > position) {
            activity.audioHelper.stopVoicePlayback()
            val item = adapter.items[position] as Message
            item.imageViewerType = 1
            runDelayed(activity, 100) {
                openImageViewerOne(item)
            }
        }
    }

    override fun onTextClick(position: Int) {
    }

    override fun onPostNameClick(position: Int) {
        // Name and avatar taps follow the same removal-checked path as a tap on the post body.
        onPostItemClick(position)
    }

    override fun onPostAvatarClick(position: Int) {
        onPostItemClick(position)
    }

    override fun onCommentClick(position: Int) {
        if (position < 0 || adapter.items.isNullOrEmpty() || adapter.items.size <= position) return
        // The message is read before the async check, so the detail screen opens for the post that
        // was tapped even if rows move.
        val item = adapter.items[position] as Message
        checkRemoved(position) {
            openPostDetailWithComments(item)
        }
    }

    override fun onPostLikeClick(position: Int) {
        if (position < 0 || adapter.items.isNullOrEmpty() || adapter.items.size <= position) return
        val message = adapter.items[position] as Message
        checkRemoved(position) {
            // The current liked state is passed so the repository can toggle it; the event bus
            // then announces the updated message.
            UniverseCommunityRepository.toggleFeedLikeState(message, message.content?.dataFeedLike?.likedByMe == true)
            LiveEventBus.get("event_feed_post_item_like_update", Message::class.java)
                .postDelay(message, 0)
            val currentIndex = indexOfMessageStrict(message)
            // The row is found again by strict match, since it may have moved during the check,
            // and rebound with payload 0.
            if (currentIndex >= 0) adapter.notifyItemChanged(currentIndex, 0)
        }
    }

    override fun onForwardClick(position: Int) {
        toastText("$position forward clicked")
    }

    override fun onShareClick(position: Int) {
        toastText("$position share clicked")
    }

    override fun onMusicClick(position: Int) {
        if (!adapter.items.isNullOrEmpty() && adapter.items.isNotEmpty() && adapter.items.size > position) {
            activity.audioHelper.stopVoicePlayback()
            val item = adapter.items[position] as Message
            // Same flow as an image tap, with viewer type 4.
            item.imageViewerType = 4
            runDelayed(activity, 100) {
                openImageViewerFour(item)
            }
        }
    }

    override fun onVideoClick(position: Int) {
        if (!adapter.items.isNullOrEmpty() && adapter.items.isNotEmpty() && adapter.items.size > position) {
            activity.audioHelper.stopVoicePlayback()
            val item = adapter.items[position] as Message
            // Same flow as an image tap, with viewer type 3.
            item.imageViewerType = 3
            runDelayed(activity, 100) {
                openImageViewerThree(item)
            }
        }
    }

    override fun onVoiceClick(position: Int) {
        if (!adapter.items.isNullOrEmpty() && adapter.items.isNotEmpty() && adapter.items.size > position) {
            val item = adapter.items[position] as Message
            // Hands both position and message to the audio helper, which handles playback.
            activity.audioHelper.launchAudioClick(position, item)
        }
    }

    override fun onPostItemClick(position: Int) {
        if (position < 0 || adapter.items.isNullOrEmpty() || adapter.items.size <= position) return
        val item = adapter.items[position] as Message
        checkRemoved(position) {
            openPostDetail(item)
        }
    }

    override fun onFileClick(position: Int) {
        if (!adapter.items.isNullOrEmpty() && adapter.items.isNotEmpty() && adapter.items.size > position) {
            val item = adapter.items[position] as Message
            // Opens the file detail screen directly, with no removal check.
            FileDetailActivity.startFileDetail(activity, item, false)
        }
    }

    private fun openPostDetail(item: Message) {
        // Relationship -1 is passed when the state helper has no current contact.
        FeedPostDetailActivity.launcher.start(activity, item, RelationUtils.isGroupOwner(activity.stateHelper.currentContact()?.relationship ?: -1))
    }

    private fun openPostDetailWithComments(item: Message) {
        // Same as openPostDetail, with the extra true argument.
        FeedPostDetailActivity.launcher.start(activity, item, RelationUtils.isGroupOwner(activity.stateHelper.currentContact()?.relationship ?: -1), true)
    }

    /**
     * The three viewer openers build the same feed profile viewer; they differ only in the
     * imageViewerType set on the message beforehand.
     */
    private fun openImageViewerOne(message: Message) {
        ImageViewerBuilder.createFeedProfileViewer(activity, message).show()
    }

    private fun openImageViewerThree(message: Message) {
        ImageViewerBuilder.createFeedProfileViewer(activity, message).show()
    }

    private fun openImageViewerFour(message: Message) {
        ImageViewerBuilder.createFeedProfileViewer(activity, message).show()
    }
}
