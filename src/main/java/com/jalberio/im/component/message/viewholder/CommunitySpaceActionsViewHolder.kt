/*
 * Renders a one-line system notice by matching a message's action field against a chat constant.
 * The holder stores only its looked-up TextView and leaves every RecyclerView lifecycle hook
 * empty, so nothing needs releasing when it is recycled.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import Peers.ChatConstants

/**
 * System row for space actions. Only the disbanded action sets text; other actions clear the
 * TextView's text.
 */
class CommunitySpaceActionsViewHolder : AbsViewHolder<Message> {
    val actions: TextView

    /**
     * payload is accepted but not stored; both constructors do the same lookup.
     */
    constructor(itemView: View, payload: Any?) : super(itemView) {
        actions = this.itemView.findViewById<TextView>(ResourceIds.tv_msg_list_group_action)
    }

    @Deprecated("")
    constructor(itemView: View) : super(itemView) {
        actions = this.itemView.findViewById<TextView>(ResourceIds.tv_msg_list_group_action)
    }

    override fun onBind(data: Message) {
        // The else branch matters because holders are reused: without it, a recycled row would
        // keep the disbanded text from a previous message.
        if (data.action == ChatConstants.SPACE_DISBANDED_ACTION) {
            actions.setText(getStringOrEmpty(StringResourceIds.SPACE_DISBANDED))
        } else {
            actions.setText("")
        }
    }

    override fun onBindRecyclerView(recyclerView: RecyclerView) {}

    override fun onViewAttachedToWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {}

    override fun onViewRecycled(holder: AbsViewHolder<*>) {}
}
