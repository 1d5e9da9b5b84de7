/*
 * Extends the file-message holder with an optional bubble view found by the right-item bubble id.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import app.res2.ResourceIds

abstract class BaseSendingMessageViewHolder(itemView: View, payload: Any?) : BaseFileMessageViewHolder(itemView, payload) {
    var bubble: View? = itemView.findViewById<View>(ResourceIds.cv_msg_list_right_item_bubble)
}
