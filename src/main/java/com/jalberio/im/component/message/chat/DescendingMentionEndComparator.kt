/*
 * Orders mention blocks by their end position, largest first, by comparing o2's end before o1's.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.mention.MentionMessageBlock

class DescendingMentionEndComparator : Comparator<MentionMessageBlock> {
    override fun compare(o1: MentionMessageBlock, o2: MentionMessageBlock): Int {
        return compareValues(o2.end, o1.end)
    }
}
