/*
 * Callback bound to one activity and one message; invoking it passes that message to the adapter's
 * new-message handler.
 */
package com.jalberio.im.component.message.view

import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.data.Message

internal class HandleMessageRecallAction(private val activity: MessageActivity, private val message: Message) :
    () -> Unit {

    override fun invoke() = activity.adapter.handleNewMessage(message)
}
