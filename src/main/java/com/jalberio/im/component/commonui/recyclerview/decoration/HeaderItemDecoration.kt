/*
 * Draws a copy of the section header that owns the top visible row over the list, in onDrawOver,
 * so it lies above the rows. The header view is created and bound through the list's own adapter,
 * measured against the list's width, and cached in currentHeader. The cache holds while the header
 * position and view type stay the same; adapter onChanged and every layout of the list clear it.
 * Each frame finds the row that spans the pinned header's bottom edge. When that row is itself a
 * header, the pinned copy is shifted up or faded by the overlap.
 */
package com.jalberio.im.component.commonui.recyclerview.decoration

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the last header row at or above the top of the list pinned to the top while the rows
 * under it scroll. The next header pushes it up as it arrives, or, with shouldFadeOutHeader, the
 * pinned one fades out instead. isHeader tells which adapter positions are header rows.
 */
class HeaderItemDecoration(
    parent: RecyclerView,
    private val shouldFadeOutHeader: Boolean = false,
    private val isHeader: (itemPosition: Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Adapter position of the pinned header, paired with the holder that headerViewFor created and
     * bound for it.
     */
    private var currentHeader: Pair<Int, RecyclerView.ViewHolder>? = null

    /**
     * The observer is registered on the adapter the list has when this decoration is constructed.
     */
    init {
        // A changed adapter or data set makes the cached header view stale.
        parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                currentHeader = null
            }
        })
        // Any layout of the list, size changes included, makes the next draw create, bind and
        // measure the header again.
        parent.doOnEachLayout { currentHeader = null }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // The first laid-out child is treated as the topmost row.
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return
        // With no header at or above the top row, for example a list that starts with content
        // rows, nothing is pinned.
        val headerView = headerViewFor(topPosition, parent) ?: return
        // Y where the pinned header's bottom lies; the header's bottom equals its measured height
        // because measure lays it out at 0,0.
        val contactPoint = headerView.bottom + parent.paddingTop
        // When no row spans that y, the header is drawn fully in place.
        val childInContact = childInContact(parent, contactPoint) ?: run {
            drawHeader(c, headerView, parent.paddingTop.toFloat(), 1f)
            return
        }
        val contactPosition = parent.getChildAdapterPosition(childInContact)
        if (contactPosition != RecyclerView.NO_POSITION && isHeader(contactPosition)) {
            // How far the incoming header reaches above the pinned header's bottom. Example: a 48
            // px header with no padding and an incoming header top at 30 give contactPoint 48 and
            // overlap 18.
            val overlap = (contactPoint - childInContact.top).toFloat()
            if (shouldFadeOutHeader) {
                // In that example alpha is 1 - 18/48, about 0.63; it reaches 0 when the overlap
                // equals the header height.
                drawHeader(c, headerView, parent.paddingTop.toFloat(), 1f - overlap / headerView.height)
            } else {
                // In that example the header is drawn 18 px higher, so its bottom stays on the
                // incoming header's top.
                drawHeader(c, headerView, parent.paddingTop - overlap, 1f)
            }
        } else {
            drawHeader(c, headerView, parent.paddingTop.toFloat(), 1f)
        }
    }

    private fun headerViewFor(itemPosition: Int, parent: RecyclerView): View? {
        // Walks back from the top row to the nearest header. With headers at 0 and 5 and a top row
        // of 7, the result is 5.
        val headerPosition = (itemPosition downTo 0).firstOrNull { isHeader(it) } ?: return null
        val cached = currentHeader
        // The cached holder is reused only if it is for the same position and that position still
        // has the same view type.
        if (cached != null && cached.first == headerPosition && cached.second.itemViewType ==
            parent.adapter?.getItemViewType(headerPosition)) {
            return cached.second.itemView
        }
        val adapter = parent.adapter ?: return null
        @Suppress("UNCHECKED_CAST")
        val typedAdapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The adapter's createViewHolder and onBindViewHolder are called directly, so this holder
        // is separate from the rows the list shows.
        val holder = typedAdapter.createViewHolder(parent, typedAdapter.getItemViewType(headerPosition))
        typedAdapter.onBindViewHolder(holder, headerPosition)
        measure(parent, holder.itemView)
        currentHeader = headerPosition to holder
        return holder.itemView
    }

    private fun drawHeader(c: Canvas, header: View, top: Float, alpha: Float) {
        c.save()
        c.translate(0f, top)
        // Clamped because the overlap can exceed the header height when the contacting row is
        // taller than the header.
        header.alpha = alpha.coerceIn(0f, 1f)
        header.draw(c)
        c.restore()
    }

    private fun childInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Picks the child whose span holds the point: its top is at or above it and its bottom
            // is below it.
            if (child.bottom > contactPoint && child.top <= contactPoint) return child
        }
        return null
    }

    private fun measure(parent: ViewGroup, view: View) {
        // The exact list width is used, while the height is unspecified so the header takes its
        // own height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        // Missing layout params count as match-parent width and wrap-content height, less the
        // list's padding.
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight,
            view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom,
            view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(childWidth, childHeight)
        // Laid out at 0,0 so that drawHeader can place it with a canvas translate.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}

/**
 * Wraps addOnLayoutChangeListener, ignoring the old and new bounds it reports.
 */
private fun View.doOnEachLayout(action: (View) -> Unit) {
    addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ -> action(view) }
}
