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

    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsAdded(recyclerView, positionStart, itemCount)
        shiftHeights(positionStart, itemCount)
    }

    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount)
        for (position in positionStart until positionStart + itemCount) heights.remove(position)
        shiftHeights(positionStart + itemCount, -itemCount)
    }

    override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) {
        super.onItemsMoved(recyclerView, from, to, itemCount)
        val moved = (from until from + itemCount).map { heights.remove(it) }
        shiftHeights(from + itemCount, -itemCount)
        shiftHeights(to, itemCount)
        moved.forEachIndexed { i, height -> if (height != null) heights[to + i] = height }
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

    private fun shiftHeights(start: Int, delta: Int) {
        val shifted = heights.filterKeys { it >= start }
        shifted.keys.forEach { heights.remove(it) }
        shifted.forEach { (position, height) -> heights[position + delta] = height }
    }
}
