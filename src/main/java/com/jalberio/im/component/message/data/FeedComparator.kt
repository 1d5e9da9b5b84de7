/*
 * Orders Message objects newest first through a companion comparator, so FeedComparator itself can
 * be passed wherever a comparator is expected.
 */
package com.jalberio.im.component.message.data

import java.util.Comparator

class FeedComparator
{
    // Messages lacking a timestamp or CRC sort first; the rest newest first.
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
                        // Negating the result reverses both keys, so equal timestamps put the
                        // higher CRC first. For example, times 5 and 9 give -(-1) = 1, which
                        // places 9 first. Two incomplete messages compare as equal.
                        if (bTime != null && bCRC != null)
                            -if (aTime == bTime) aCRC.compareTo(bCRC) else aTime.compareTo(bTime)
                        else
                            1
                    }
                    else
                        if (bTime != null && bCRC != null) -1 else 0
                }
            }
        }
    }
}
