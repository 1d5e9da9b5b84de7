/*
 * Callback with the same effect as the hide variant: smooth-scrolls the message list to position
 * 0, or does nothing if the list has no layout manager.
 */
package com.jalberio.im.component.message.view

import com.jalberio.im.component.message.MessageActivity

internal class ShowMltProcessingBubbleScroll(private val activity: MessageActivity) : () -> Unit {

    override fun invoke(): Unit =
        activity.list.layoutManager?.smoothScrollToPosition(activity.list, null, 0) ?: Unit
}
