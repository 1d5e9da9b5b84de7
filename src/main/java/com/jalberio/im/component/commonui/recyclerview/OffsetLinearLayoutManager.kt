package com.jalberio.im.component.commonui.recyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical LinearLayoutManager whose computeVerticalScrollOffset is the exact number of pixels
 * scrolled, for lists whose rows differ in height: the height of every row laid out so far is
 * remembered by position, and the offset is the sum of the rows above the first visible one less
 * how far that one is cut off.
 */
class OffsetLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    private val heights = HashMap<Int, Int>()

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        recordHeights()
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        if (childCount == 0) return 0
        recordHeights()
        val first = findFirstVisibleItemPosition()
        val firstView = findViewByPosition(first) ?: return 0
        var offset = -firstView.top
        for (position in 0 until first) offset += heights[position] ?: 0
        return offset
    }

    private fun recordHeights() {
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            heights[getPosition(child)] = child.height
        }
    }
}
