/*
 * Tracks the chat message list's scroll state and drives work that depends on which messages are
 * on screen. The helper registers itself as a scroll listener on the list. Each time scrolling
 * stops, or a layout pass changes the visible range, it recomputes the visible messages, fills
 * MessageAdapter's shared visible lists and episode preheat map, and asks the activity's
 * fileHelper to check its download, upload and preheat tasks. Any scroll motion instead cancels
 * those tasks, clears the lists and marks the adapter busy. initRefresh separately sets up
 * pull-to-refresh to load older history and to keep the list at the bottom when the network status
 * bar changes the layout.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.model.getMoreMessage
import logging.Logger
import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.DimenRes
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener as SimpleRefreshListener
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.*
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.header.WaterDropHeader
import com.scwang.smart.refresh.layout.api.RefreshHeader
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 会话页面消息列表滑动的处理工具
 */
class ChatScrollHelper(
    val activity: ChatActivity
) : RecyclerView.OnScrollListener() {
    /**
     * True while the user's finger is moving the list; the layout-change check in initRefresh
     * reads it so the list does not jump during a drag.
     */
    val isDragging: Boolean
        get() = currentScrollState == RecyclerView.SCROLL_STATE_DRAGGING

    private var currentScrollState = RecyclerView.SCROLL_STATE_IDLE
    /**
     * Becomes true on the first drag and is never reset here, so after any manual drag the
     * status-bar layout change no longer auto-scrolls the list.
     */
    private var isUserDragged: Boolean = false

    init {
        activity.binding.list.addOnScrollListener(this)
    }

    /**
     * 会话页面消息列表初始化刷新控件
     */
    fun initRefresh(): SmartRefreshLayout = activity.binding.swipe.also { refresh ->
        refresh.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (abs(top - oldTop) == getDimensionPx(DimenRes.dp_chat_net_status_height).roundToInt()
                && !isUserDragged
            ) {
                // 用户未手动拖动列表时, 网络状态栏高度变化后列表接近底部则滚动到底部
                val needScroll =
                    activity.binding.list.run {
                        // Runs only when the top edge moved by exactly the status bar height. The
                        // list counts as near the bottom when at most one bar height of content
                        // remains below the viewport: range 2000, extent 1500, offset 450 and a
                        // 99px bar give 2049 >= 2000, so the list scrolls to the bottom.
                        !isDragging && computeVerticalScrollExtent() + computeVerticalScrollOffset() + getDimensionPx(
                            DimenRes.dp_chat_net_status_height
                        ).roundToInt() >= computeVerticalScrollRange()
                    }
                if (needScroll) activity.adapter.scrollToBottom()

                Logger.info(
                    """
                    chat list layout change height[33dp], 
                    max offset[${activity.binding.list.computeVerticalScrollRange()}]
                    scroll extent[${activity.binding.list.computeVerticalScrollExtent()}]
                    vertical offset[${activity.binding.list.computeVerticalScrollOffset()}], 
                    can scroll up[${activity.binding.list.canScrollVertically(-1)}]
                    can scroll down[${activity.binding.list.canScrollVertically(1)}]
                """.trimIndent()
                )
            }
        }

        // 刷新控件配置
        refresh.setRefreshHeader(WaterDropHeader(activity))
        // Only pull-down refresh is enabled, with no load-more at the bottom; the refresh handler
        // below fetches older history.
        refresh.setEnableRefresh(true)
        refresh.setEnableLoadMore(false)
        refresh.setEnableHeaderTranslationContent(true)
        refresh.setEnableOverScrollDrag(true)
        refresh.setEnableNestedScroll(true)
        refresh.setEnableOverScrollBounce(true)
        // This multi-listener only logs header movement.
        refresh.setOnMultiListener(object : SimpleRefreshListener() {
            override fun onHeaderMoving(
                header: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                maxDragHeight: Int
            ) {
                Logger.verbose("swipe on multi isDragging[$isDragging] percent[$percent] offset[$offset] headerHeight[$headerHeight] maxDragHeight[$maxDragHeight]")
            }
        })
        //刷新监听
        refresh.setOnRefreshListener { refreshLayout ->
            Logger.d("swipe on refresh")
            // 用户手动触发拉取一段历史消息
            val timestamp: Long = activity.adapter.minTimeStampOfList

            // Passes timestamp - 1, one below the smallest timestamp in the list, together with
            // 20, the peer id and the group/space flags, to fetch a batch of history.
            activity.model.getMoreMessage(
                activity.peerId,
                timestamp - 1,
                0L,
                20,
                false,
                activity.isGroupConversation,
                activity.isSpaceConversation
            )

        }


    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Stored first so that isDragging reflects the new state for the code that runs below.
        currentScrollState = newState

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            handleVisibleItems()
        } else {// 停止所有任务
            // While the list moves, pending file work is cancelled and the shared visible lists
            // are emptied; handleVisibleItems rebuilds them once the list is idle. The episode
            // visible map is cleared only here, not in handleVisibleItems.
            activity.fileHelper.cancelAllTasks()

            MessageAdapter.visibleMessages.clear()
            MessageAdapter.mltVisibleMessageList.clear()
            MessageAdapter.hvsVisibleMessageList.clear()
            MessageAdapter.episodesVisibleMessageList.clear()

        }
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> { //空闲状态
                MessageAdapter.isBusy = false
            }
            RecyclerView.SCROLL_STATE_SETTLING -> {
                // 惯性滚动状态
                MessageAdapter.isBusy = true
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {// 触摸后滚动
                isUserDragged = true
                MessageAdapter.isBusy = true
                //用户拖动消息列表时, 按点击空白区域处理
                activity.clickHelper.performEmptySpaceClick()
            }
        }

    }


    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // RecyclerView reports dx = dy = 0 when a layout pass changes the visible range without
        // scrolling, for example on first load or after items are added, so visibility is
        // recomputed then as well.
        if (dx == 0 && dy == 0) {
            handleVisibleItems()
        }
    }

    /**
     * Rebuilds the visible-message state: resets isVisibleToUser on every message, marks the
     * on-screen ones, and refills the shared lists that fileHelper's check methods read.
     */
    private fun handleVisibleItems() {
        val layoutManager: Any? =
            activity.binding.list.layoutManager
        if (layoutManager !is LinearLayoutManager) {
            return
        }
        val items = activity.adapter.items
        if (items.isNullOrEmpty()) return

        val manager: LinearLayoutManager = layoutManager

        // When nothing is laid out, both calls return RecyclerView.NO_POSITION (-1);
        // findViewByPosition(-1) gives null, so the loop adds nothing.
        var firstVisibleItem = manager.findFirstVisibleItemPosition()
        val lastVisibleItem = manager.findLastVisibleItemPosition()

        val currentVisibleItems: ArrayList<Int> = arrayListOf()
        for (i in firstVisibleItem..lastVisibleItem) {
            val view = manager.findViewByPosition(i)
            view?.let {
                // A view inside the visible position range can still be fully clipped;
                // getGlobalVisibleRect then returns false and the item is skipped.
                val visible = it.getGlobalVisibleRect(Rect())
                Logger.verbose("message list index:[$i] visible?:[$visible]")
                if (visible) {
                    currentVisibleItems.add(i)
                }
            }
        }

        // If no item is visible, the previous flags and lists are left as they are.
        if (currentVisibleItems.isNotEmpty()) {
            activity.adapter.items.forEach { wrapper ->
                val item = wrapper.item
                if (item is Message) {
                    item.isVisibleToUser = false
                }
            }
            MessageAdapter.visibleMessages.clear()
            MessageAdapter.mltVisibleMessageList.clear()
            MessageAdapter.hvsVisibleMessageList.clear()
            // The loop walks from the bottom-most visible item upward. visibleMessages therefore
            // ends up in bottom-to-top order, while the add(0, ...) inserts leave the photo/file
            // and multi-file lists in top-to-bottom order. A message with both a photo and a file
            // goes into the hvs list twice.
            for (i in currentVisibleItems.indices.reversed()) {
                val index = currentVisibleItems[i]

                // Skips any position past the end of the current items list, which would otherwise
                // throw on indexing.
                if (index <= activity.adapter.items.lastIndex) {
                    if (activity.adapter.items[index].item is Message) {
                        val message = activity.adapter.items[index].item as Message
                        message.isVisibleToUser = true
                        MessageAdapter.visibleMessages.add(message)

                        if (message.content?.dataPhoto != null) {
                            MessageAdapter.hvsVisibleMessageList.add(0, message)
                        }

                        if (message.content?.dataFile != null) {
                            MessageAdapter.hvsVisibleMessageList.add(0, message)

                        }

                        if (message.content?.dataFileMlt != null) {
                            MessageAdapter.mltVisibleMessageList.add(0, message)

                        }

                        if (episodeType(message) == 3
                            || episodeType(message) == 4
                        ) {
                            val sequence = getVideoEpisodeData(message)?.showId.orEmpty()
                            if (sequence.isNotEmpty()) {
                                // A show id already in the map is removed and put back rather than
                                // updated in place, and it is not added to
                                // episodesVisibleMessageList.
                                if (MessageAdapter.episodesPreHeatAllMessageList.containsKey(sequence)) {
                                    MessageAdapter.episodesPreHeatAllMessageList.remove(sequence)
                                    MessageAdapter.episodesPreHeatAllMessageList[sequence] = message
                                } else {
                                    // The preheat map is capped at 30 entries: at 30, the entry
                                    // its iterator returns first is evicted before the new one is
                                    // added.
                                    if (MessageAdapter.episodesPreHeatAllMessageList.size >= 30) {
                                        val entry =
                                            MessageAdapter.episodesPreHeatAllMessageList.entries.iterator()
                                                .next()
                                        MessageAdapter.episodesPreHeatAllMessageList.remove(entry.key)
                                        MessageAdapter.episodesPreHeatAllMessageList[sequence] =
                                            message
                                    } else {
                                        MessageAdapter.episodesPreHeatAllMessageList[sequence] =
                                            message
                                    }
                                    // Only show ids that were new to the preheat map are recorded
                                    // as visible episodes.
                                    MessageAdapter.episodesVisibleMessageList[sequence] = message
                                }
                            }
                        }
                    }
                }
            }

            // Called after all lists are filled, so each check sees the current visible set.
            activity.fileHelper.checkDownloadHvsTask()
            activity.fileHelper.checkUploadHvsTask()
            activity.fileHelper.checkDownloadMltTask()
            activity.fileHelper.checkEpisodesPreHeatTask()
        }
    }

}
