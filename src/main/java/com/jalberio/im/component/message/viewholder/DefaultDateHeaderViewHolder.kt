/*
 * Shows a date header row by passing the bound Date's epoch milliseconds to DateFormatter. It
 * holds its TextView and all lifecycle hooks are empty.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.ResourceIds
import com.jalberio.im.component.utils.DateFormatter
import java.util.Date

class DefaultDateHeaderViewHolder : AbsViewHolder<Date> {
    val text: TextView
    private var dateHeadersFormatter: DateFormatter.DateHeaderFormatter? = null

    /**
     * payload is ignored, and the deprecated constructor does the same lookup.
     */
    constructor(itemView: View, payload: Any?) : super(itemView) {
        text = this.itemView.findViewById<TextView>(ResourceIds.tv_msg_list_item_date_header)
    }

    @Deprecated("")
    constructor(itemView: View) : super(itemView) {
        text = this.itemView.findViewById<TextView>(ResourceIds.tv_msg_list_item_date_header)
    }

    /**
     * Each bind overwrites the text, so a reused holder needs no cleanup.
     */
    override fun onBind(data: Date) {
        text.setText(DateFormatter.format(data.time))
    }

    override fun onBindRecyclerView(recyclerView: RecyclerView) {}

    override fun onViewAttachedToWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewRecycled(holder: AbsViewHolder<*>) {}

    fun getDateHeadersFormatter(): DateFormatter.DateHeaderFormatter? {
        return null
    }

    fun setDateHeadersFormatter(formatter: DateFormatter.DateHeaderFormatter?) {}
}
