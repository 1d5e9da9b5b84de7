/*
 * Binds a date header row in the downloads list. The Date's millisecond time goes through
 * DateFormatter.greetingsListItemTime into a single TextView, and the other lifecycle hooks do
 * nothing.
 */
package com.jalberio.im.component.download.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res2.ResourceIds
import com.jalberio.im.component.message.viewholder.AbsViewHolder
import com.jalberio.im.component.utils.DateFormatter

import java.util.Date

class DateDownloadItemViewHolder(itemView: View) : AbsViewHolder<Date>(itemView) {


    val text: TextView = itemView.findViewById(ResourceIds.tv_greetings_list_item_date_header)

    override fun onBind(data: Date) {
        // Date.time gives epoch milliseconds; the wording and format are decided by DateFormatter.
        text.text = DateFormatter.greetingsListItemTime(data.time)
    }

    override fun onBindRecyclerView(recyclerView: RecyclerView) {}

    override fun onViewAttachedToWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    ) {
    }

    override fun onViewDetachedFromWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    ) {
    }

    override fun onViewRecycled(holder: AbsViewHolder<*>) {
    }


}
