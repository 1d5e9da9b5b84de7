package com.jalberio.im.component.commonui.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.Logger

/**
 * LinearLayoutManager for lists whose data changes while a layout is pending: RecyclerView's
 * "Inconsistency detected" IndexOutOfBoundsException is logged instead of crashing, and the next
 * layout pass draws the list again. Predictive item animations are off for the same reason.
 */
class RecyclerViewNoBugLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context) : super(context)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Logger.e("RecyclerViewNoBugLinearLayoutManager: ${e.message}")
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false

    /** While false the list does not scroll vertically (the chat list locks it during some animations). */
    var enableScroll = true

    override fun canScrollVertically(): Boolean = enableScroll && super.canScrollVertically()
}
