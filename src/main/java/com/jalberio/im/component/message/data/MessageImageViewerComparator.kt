/*
 * Orders Message objects oldest first through a companion comparator, placing incomplete messages
 * at the opposite end from MessageComparator.
 */
package com.jalberio.im.component.message.data

import java.util.Comparator

class MessageImageViewerComparator
{
    // Messages lacking a timestamp or CRC sort last; the rest oldest first.
    companion object : Comparator<Message>
    {
        override fun compare(thiz: Message, that: Message): Int
        {
           return thiz.let {
               val aTime = it.timeStamp
               val aCRC = it.msgCrc
               that.let {
                   val bTime = it.timeStamp
                   val bCRC = it.msgCrc
                    if (aTime != null && aCRC != null)
                    {
                        // A complete message compared with an incomplete one returns -1, so
                        // complete entries come first; equal times fall back to the lower CRC
                        // first.
                        if (bTime != null && bCRC != null)
                            if (aTime == bTime) aCRC.compareTo(bCRC) else aTime.compareTo(bTime)
                        else
                            -1
                    }
                    else
                        if (bTime != null && bCRC != null) 1 else 0
                }
            }
        }
    }
}
