/*
 * Base for message list holders. Subclasses supply data binding plus handlers for the recycler's
 * attach, detach and recycle callbacks, which the adapter forwards to them.
 */
package com.jalberio.im.component.message

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class AbsViewHolder<DATA> constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBind(data: DATA)
    abstract fun onBindRecyclerView(recyclerView: RecyclerView)
    abstract fun onViewAttachedToWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    )

    abstract fun onViewDetachedFromWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    )

    abstract fun onViewRecycled(holder: AbsViewHolder<*>)
}
