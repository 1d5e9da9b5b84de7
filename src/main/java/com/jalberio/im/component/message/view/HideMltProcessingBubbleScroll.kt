/*
 * Callback that smooth-scrolls the message list to position 0; when the list has no layout
 * manager, the call is skipped and Unit is returned.
 */
package com.jalberio.im.component.message.view

import com.jalberio.im.component.message.MessageActivity

internal class HideMltProcessingBubbleScroll(private val activity: MessageActivity) : () -> Unit {

    override fun invoke(): Unit =
        activity.list.layoutManager?.smoothScrollToPosition(activity.list, null, 0) ?: Unit
}
