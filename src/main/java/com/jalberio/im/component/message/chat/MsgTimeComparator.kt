/*
 * Orders list wrappers by time, oldest first: a Message item uses its timeStamp, and any other
 * item must be a Date (else ClassCastException) and uses its milliseconds, so a Date at 1000 sorts
 * before a Message at 2000.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import java.util.Date
import kotlin.comparisons.compareValues

internal class MsgTimeComparator : Comparator<MessageAdapter.Wrapper<*>> {
    override fun compare(o1: MessageAdapter.Wrapper<*>, o2: MessageAdapter.Wrapper<*>): Int {
        val item1 = o1.item
        val time1 = if (item1 is Message) item1.timeStamp else (item1 as Date).time
        val item2 = o2.item
        val time2 = if (item2 is Message) item2.timeStamp else (item2 as Date).time
        return compareValues(time1, time2)
    }
}
