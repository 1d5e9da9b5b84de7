/*
 * Orders Message objects oldest first through a companion comparator, using the CRC to break ties.
 */
package com.jalberio.im.component.message.data

import java.util.Comparator

class MessageComparator
{
	// Messages lacking a timestamp or CRC sort first; the rest oldest first.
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
						if (bTime != null && bCRC != null)
						{
							// When timestamps are equal the lower CRC comes first; any two
							// incomplete messages compare as equal.
							if (aTime == bTime) aCRC.compareTo(bCRC) else aTime.compareTo(bTime)
						}
						else
						{
							1
						}
					}
					else
					{
						if (bTime != null && bCRC != null) -1 else 0
					}
				}
			}
		}
	}
}
