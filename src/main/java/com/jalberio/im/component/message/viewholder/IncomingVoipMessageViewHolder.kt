/*
 * Binds an incoming voip message by passing its icon, title and detail views to bindVoipMessage,
 * with true as the last argument; onBind casts the item view's context to ChatActivity, so any
 * other context fails that cast.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.res2.ResourceIds
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.bindVoipMessage

open class IncomingVoipMessageViewHolder(
    itemView: View,
    payload: Any?
) : BaseIncomingMessageViewHolder(itemView, payload) {

    val icon = itemView.findViewById<ImageView>(ResourceIds.iv_msg_list_voip_icon)
    val title = itemView.findViewById<TextView>(ResourceIds.tv_msg_list_voip_title)
    val desc = itemView.findViewById<TextView>(ResourceIds.tv_msg_list_voip_detail)

    override fun onBind(data: Message) {
        super.onBind(data)
        val activity = itemView.context as ChatActivity
        bindVoipMessage(data, icon, title, desc, true)
    }
}
