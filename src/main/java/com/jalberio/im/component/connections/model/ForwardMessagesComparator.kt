/*
 * Orders messages by ascending timeStamp, so sorting with it puts the oldest first.
 */
package com.jalberio.im.component.connections.model

import com.jalberio.im.component.message.data.Message

class ForwardMessagesComparator : Comparator<Message> {
    override fun compare(first: Message, second: Message): Int {
        return compareValues(first.timeStamp, second.timeStamp)
    }
}
