/*
 * Acts as an inert holder for Unit data: it takes only the item view, and binding and every
 * lifecycle callback do nothing, so the inflated layout is shown unchanged.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DefaultUnsupportedHeaderViewHolder : AbsViewHolder<Unit> {
    constructor(itemView: View) : super(itemView)

    override fun onBind(data: Unit) {}

    override fun onBindRecyclerView(recyclerView: RecyclerView) {}

    override fun onViewAttachedToWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewRecycled(holder: AbsViewHolder<*>) {}
}
