/*
 * Keeps the visible-message lists and the busy flag held in MessageAdapter's companion in step
 * with scrolling. Any non-idle state cancels the file helper's tasks and empties the lists;
 * dragging and settling set busy, and idle clears it. When scrolling stops, or when onScrolled
 * reports a zero delta as RecyclerView does after a layout pass, handleVisibleItems refills the
 * lists from the on-screen rows. It then asks, on the main thread, the file helper to check its
 * downloads and the adapter to reload visible images.
 */
package com.jalberio.im.component.message.view

import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.adapter.MessageAdapter.Companion.busy
import com.jalberio.im.component.message.adapter.MessageAdapter.Companion.hvsVisibleMessageList
import com.jalberio.im.component.message.adapter.MessageAdapter.Companion.mltVisibleMessageList
import com.jalberio.im.component.message.adapter.MessageAdapter.Companion.visibleMessages
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.mainThread
import timber.log.Timber

class MessageScrollHelper(val activity: MessageActivity) :
    RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                handleVisibleItems()
            }

            else -> {
                activity.fileHelper.cancelAllTasks()
                visibleMessages.clear()
                mltVisibleMessageList.clear()
                hvsVisibleMessageList.clear()
            }
        }
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                busy = true
                // Only dragging also triggers the click helper's empty-space click; settling does
                // not.
                activity.clickHelper.performEmptySpaceClick()
            }

            RecyclerView.SCROLL_STATE_SETTLING -> {
                busy = true
            }

            RecyclerView.SCROLL_STATE_IDLE -> {
                busy = false
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dx == 0 && dy == 0) {
            handleVisibleItems()
        }
    }

    /**
     * The lists are emptied and refilled here, and a non-idle scroll state empties them too.
     */
    private fun handleVisibleItems() {
        val layout = activity.list.layoutManager ?: return
        if (layout is LinearLayoutManager) {
            val items = activity.adapter.items
            if (items.isNullOrEmpty()) return
            val firstVisibleItem = layout.findFirstVisibleItemPosition()
            val lastVisibleItem = layout.findLastVisibleItemPosition()
            val visibleList = mutableListOf<Int>()
            // With no visible rows both positions are NO_POSITION (-1) and findViewByPosition
            // returns null. The method then returns below without touching the lists.
            for (i in firstVisibleItem.rangeTo(lastVisibleItem)) {
                layout.findViewByPosition(i)?.let { view ->
                    val rect = Rect()
                    // A row that is laid out but fully clipped off screen gives false and is
                    // skipped.
                    val visible = view.getGlobalVisibleRect(rect)
                    Timber.i("message list index:[$i] visible?:[$visible]")
                    if (visible) {
                        visibleList.add(i)
                    }
                }
            }
            if (visibleList.isEmpty()) return
            visibleMessages.clear()
            mltVisibleMessageList.clear()
            hvsVisibleMessageList.clear()
            // Walking backwards leaves visibleMessages in descending position order, while add(0,
            // …) leaves the other two lists ascending. For example, with visible positions 3, 4
            // and 5 and photos at 3 and 5, visibleMessages is 5, 4, 3 and hvsVisibleMessageList is
            // 3, 5.
            for (i in visibleList.size - 1 downTo 0) {
                val index = visibleList[i]
                // Every adapter item must be a MessageAdapter.Wrapper or this cast throws; wrapped
                // items that are not a Message are ignored.
                val item = (activity.adapter.items[index] as MessageAdapter.Wrapper).item
                if (item is Message) {
                    visibleMessages.add(item)
                    if (item.content?.dataPhoto != null) {
                        hvsVisibleMessageList.add(0, item)
                    }
                    if (item.content?.dataFile != null) {
                        hvsVisibleMessageList.add(0, item)
                    }
                    if (item.content?.dataFileMlt != null) {
                        mltVisibleMessageList.add(0, item)
                    }
                }
            }
            activity.mainThread {
                activity.fileHelper.checkDownloadHvsTask()
                activity.fileHelper.checkDownloadMltTask()
                activity.adapter.reloadVisibleItemImages()
            }
        }
    }
}
