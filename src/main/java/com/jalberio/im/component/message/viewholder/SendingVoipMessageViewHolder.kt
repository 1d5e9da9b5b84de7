/*
 * Binds a sent VoIP message row: the icon, title and detail views are found once at construction.
 * On each bind they go to bindVoipMessage together with the message, right after super.onBind.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.bindVoipMessage
import app.res2.ResourceIds

open class SendingVoipMessageViewHolder(itemView: View, payload: Any?) :
    BaseSendingMessageViewHolder(itemView,payload) {

    val icon: ImageView = itemView.findViewById(ResourceIds.iv_msg_list_voip_icon)
    val title: TextView = itemView.findViewById(ResourceIds.tv_msg_list_voip_title)
    val desc: TextView = itemView.findViewById(ResourceIds.tv_msg_list_voip_detail)

    override fun onBind(data: Message) {
        super.onBind(data)
        val activity = itemView.context as ChatActivity
        // The false argument is handed to bindVoipMessage unchanged.
        bindVoipMessage(data, icon, title, desc, false)
    }
}
