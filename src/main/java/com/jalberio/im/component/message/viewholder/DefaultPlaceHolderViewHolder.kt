/*
 * Holds a row that binds Unit and does nothing: every hook is a no-op, so the inflated layout
 * shows unchanged and needs no recycle cleanup.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DefaultPlaceHolderViewHolder(itemView: View) : AbsViewHolder<Unit>(itemView) {
    override fun onBind(data: Unit) {}

    override fun onBindRecyclerView(recyclerView: RecyclerView) {}

    override fun onViewAttachedToWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewRecycled(holder: AbsViewHolder<*>) {}
}
