/*
 * Gives DiffUtil what it needs to compare two lists of greeting messages. Two rows are the same
 * item when their greeting strings are equal, and their contents are the same when the messages
 * are equal.
 */
package com.jalberio.im.component.connections

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.jalberio.im.component.message.data.Message

class IncomingGreetingsListDiffCallback(
    private val oldList: List<Message>,
    private val newList: List<Message>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldMessage = oldList[oldItemPosition]
        val newMessage = newList[newItemPosition]
        return oldMessage.greeting == newMessage.greeting
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldMessage = oldList[oldItemPosition]
        val newMessage = newList[newItemPosition]
        return oldMessage.equals(newMessage)
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldMessage = oldList[oldItemPosition]
        val newMessage = newList[newItemPosition]

        val diff = Bundle()

        // Changed rows get a Bundle with the new message under "parcel_greeting_message". Equal
        // messages return null, so no partial-update payload is sent.
        if (oldMessage != newMessage) {
            diff.putParcelable("parcel_greeting_message", newMessage)
        }

        return if (diff.size() == 0) {
            null
        } else diff
    }
}
