/*
 * Defines the holder contract for the message list: onBind takes the typed item, and the other
 * hooks pass RecyclerView binding, window attach and detach, and recycle events on to each holder.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class AbsViewHolder<DATA>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun onBind(data: DATA)

    abstract fun onBindRecyclerView(recyclerView: RecyclerView)

    abstract fun onViewAttachedToWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>)

    abstract fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>)

    abstract fun onViewRecycled(holder: AbsViewHolder<*>)
}
