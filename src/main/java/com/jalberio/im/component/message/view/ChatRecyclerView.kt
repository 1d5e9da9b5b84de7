/*
 * A message list that wraps the message adapter in a ConcatAdapter, so a network status row can be
 * put in front of the messages and taken out again. setAdapter must run first, because it creates
 * the layout manager, the animator and both adapters. Until then, scrollToBottom, enableScroll and
 * toggleEmptyEndForNetStatus find null fields and skip their work. Because the status row sits at
 * adapter position 0, scrollToBottom shifts its target by one while that row is shown.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.commonui.recyclerview.RecyclerViewNoBugLinearLayoutManager
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.adapter.NetStatAdapter
import com.jalberio.im.component.utils.extension.getActivityOfView

class ChatRecyclerView @JvmOverloads constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var noBugLayoutManager : RecyclerViewNoBugLinearLayoutManager? = null;
    var concatAdapter : ConcatAdapter? = null;
    var netStatAdapter : NetStatAdapter? = null;
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }
    /**
     * Returns false before setAdapter, since concatAdapter is still null.
     */
    fun netStatusShow():Boolean {
        return concatAdapter?.adapters?.contains(netStatAdapter) ?: false
    }

    fun setAdapter(adapter : MessageAdapter, reverseLayout: Boolean) {
        noBugLayoutManager = RecyclerViewNoBugLinearLayoutManager(context, VERTICAL, false)

        // Change animations are off, and adds and changes take no time, so a rebound message
        // updates in place. Only moves and removals animate.
        val animator = DefaultItemAnimator().apply {
            supportsChangeAnimations = false
            changeDuration = 0
            addDuration = 0
            moveDuration = 50
            removeDuration = 250
        }
        itemAnimator = animator

        layoutManager = noBugLayoutManager
        adapter.layoutManager = noBugLayoutManager;
        netStatAdapter = NetStatAdapter();

        // Isolated view types keep the view type ids of the message adapter and the status adapter
        // from clashing.
        val config = ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build()
        concatAdapter= ConcatAdapter(config, adapter);
        super.setAdapter(concatAdapter);

    }

    /**
     * A negative lastIndex counts as 0. For example, lastIndex 9 with the status row shown targets
     * position 10. SNAP_TO_END lines up the bottom of the target with the bottom of the list, and
     * a smooth scroll takes at most 50 ms. Without smooth, the layout manager jumps with
     * scrollToPosition instead.
     */
    fun scrollToBottom(smooth: Boolean = false, lastIndex: Int) {
        var index = (if (lastIndex < 0) 0 else lastIndex) + (if (netStatusShow()) 1 else 0)
        (this.getActivityOfView()).let {
            object : LinearSmoothScroller(it) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_END
                }

                override fun calculateTimeForScrolling(dx: Int): Int {
                    return if (smooth) super.calculateTimeForScrolling(dx).coerceAtMost(50) else 1
                }
            }
        }.apply scroller@{
            targetPosition = index
            noBugLayoutManager?.apply {
                if (smooth) {
                    startSmoothScroll(this@scroller)
                } else {
                    scrollToPosition(index)
                }
            }
        }
    }

    fun enableScroll(enable: Boolean) {
        noBugLayoutManager?.run {
            enableScroll = enable
        }
    }

    /**
     * Adds the status row at position 0 only when it is not already there, so repeated show calls
     * don't stack it. Hiding removes it.
     */
    fun toggleEmptyEndForNetStatus(show : Boolean) {
        if (netStatAdapter == null) {
            return;
        }
        if (concatAdapter == null) {
            return;
        }
        if (show && !netStatusShow()) {
            concatAdapter?.run {
                addAdapter(0, netStatAdapter!!);
            }
        } else if (!show) {
            concatAdapter?.run {
                removeAdapter(netStatAdapter!!);
            }
        }
    }
}
