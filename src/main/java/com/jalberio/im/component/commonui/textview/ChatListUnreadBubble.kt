package com.jalberio.im.component.commonui.textview

import android.content.Context
import android.util.AttributeSet
import appcompat.widget.SkinCompatTextView

/**
 * The unread count on a list row: the number itself up to 99, "99+" above that, and nothing for
 * 0 or less. Callers show or hide the bubble themselves.
 */
class ChatListUnreadBubble @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : SkinCompatTextView(context, attrs, defStyleAttr) {

    fun setUnread(count: Int) {
        text = when {
            count <= 0 -> ""
            count > MAX_SHOWN -> "$MAX_SHOWN+"
            else -> count.toString()
        }
    }

    companion object {
        const val MAX_SHOWN = 99
    }
}
