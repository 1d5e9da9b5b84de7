/*
 * Callback that marks the message list as not busy through the adapter's shared flag, then reloads
 * images: only the given message's images if it is among the visible messages, otherwise those of
 * every visible item.
 */
package com.jalberio.im.component.message.view

import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import timber.log.Timber

internal class DebounceNewMessagesAction(
    private val message: Message,
    private val helper: MessageViewInitHelper
) : () -> Unit {

    override fun invoke() {
        MessageAdapter.isBusy = false
        Timber.d("test glide, message list is not busy, try to reload visible items")
        // The check uses the Message type's equality, and any miss falls back to reloading all
        // visible items.
        if (message in MessageAdapter.visibleMessages) {
            helper.activity.adapter.reloadSingleVisibleItemImages(message)
        } else {
            helper.activity.adapter.reloadVisibleItemImages()
        }
    }
}
