package com.jalberio.im.component.commonui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * The account carousel: items in a row (orientation 0) or column, the one nearest the centre snaps
 * to it and is reported as selected. Each scroll hands every item its distance from the centre, in
 * item sizes, to the item transformer.
 */
class LoginUserListLayoutManager(orientation: Int) :
    LinearLayoutManager(null, if (orientation == 0) HORIZONTAL else VERTICAL, false) {

    fun interface ItemTransformer {
        fun transformItem(layoutManager: LoginUserListLayoutManager, item: View, fraction: Float)
    }

    fun interface OnItemSelectedListener {
        fun onItemSelected(recyclerView: RecyclerView, item: View, position: Int)
    }

    var itemTransformer: ItemTransformer? = null
    var curSelectedPosition = RecyclerView.NO_POSITION
        private set

    private var onItemSelectedListener: OnItemSelectedListener? = null
    private val snapHelper = LinearSnapHelper()
    private var recyclerView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) notifySelected(recyclerView)
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        onItemSelectedListener = listener
    }

    /** Takes over [recyclerView] and brings [selectedPosition] to the centre. */
    fun attach(recyclerView: RecyclerView, selectedPosition: Int) {
        if (this.recyclerView !== recyclerView) {
            this.recyclerView?.removeOnScrollListener(scrollListener)
            this.recyclerView = recyclerView
            recyclerView.layoutManager = this
            snapHelper.attachToRecyclerView(null)
            snapHelper.attachToRecyclerView(recyclerView)
            recyclerView.addOnScrollListener(scrollListener)
            recyclerView.clipToPadding = false
        }
        val position = selectedPosition.coerceIn(0, maxOf(0, itemCount - 1))
        scrollToPosition(position)
        recyclerView.post {
            centrePadding(recyclerView)
            val child = findViewByPosition(position)
            if (child != null) {
                val offset = if (orientation == HORIZONTAL) (width - paddingLeft - paddingRight - child.width) / 2
                else (height - paddingTop - paddingBottom - child.height) / 2
                scrollToPositionWithOffset(position, offset.coerceAtLeast(0))
            }
            recyclerView.post { notifySelected(recyclerView) }
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        transformChildren()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        transformChildren()
        return scrolled
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        transformChildren()
        return scrolled
    }

    /** Lets the first and last items reach the centre too. */
    private fun centrePadding(recyclerView: RecyclerView) {
        val child = getChildAt(0) ?: return
        if (orientation == HORIZONTAL) {
            val pad = ((recyclerView.width - child.width) / 2).coerceAtLeast(0)
            recyclerView.setPadding(pad, recyclerView.paddingTop, pad, recyclerView.paddingBottom)
        } else {
            val pad = ((recyclerView.height - child.height) / 2).coerceAtLeast(0)
            recyclerView.setPadding(recyclerView.paddingLeft, pad, recyclerView.paddingRight, pad)
        }
    }

    private fun transformChildren() {
        val transformer = itemTransformer ?: return
        val centre = if (orientation == HORIZONTAL) width / 2f else height / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val size = if (orientation == HORIZONTAL) child.width else child.height
            if (size == 0) continue
            val childCentre = if (orientation == HORIZONTAL) (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            else (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            transformer.transformItem(this, child, (childCentre - centre) / size)
        }
    }

    private fun notifySelected(recyclerView: RecyclerView) {
        val snapView = snapHelper.findSnapView(this) ?: return
        val position = getPosition(snapView)
        if (position == RecyclerView.NO_POSITION) return
        curSelectedPosition = position
        onItemSelectedListener?.onItemSelected(recyclerView, snapView, position)
    }
}
