/*
 * Holds a sender uid, a timestamp and a CRC read from JSON. It also holds a quotedMessage
 * reference that the generated adapter never reads or writes, which starts as null.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ContentQuoteData(

        @Json(name = "sender_uid")
        val senderUid: String? = "",

        val timestamp: Long? = 0,

        @Json(name = "msg_crc")
        val msgCrc: Long? = 0,

        @Transient
        var quotedMessage: Message? = null

): Parcelable
{
}
