/*
 * Extends the file-message holder with an optional bubble view looked up by the left-item bubble
 * id, and binding goes straight to the parent.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message

abstract class BaseIncomingMessageViewHolder(itemView: View, payload: Any?) : BaseFileMessageViewHolder(itemView, payload) {
    /**
     * Null when the inflated layout lacks that id.
     */
    var bubble: View? = itemView.findViewById(ResourceIds.cv_msg_list_left_item_bubble)

    override fun onBind(message: Message) {
        super.onBind(message)
    }
}
