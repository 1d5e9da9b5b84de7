/*
 * Holds one chat-list entry. It is decoded from JSON through the keys named in @Json and can be
 * passed between Android components as a Parcelable. Every property has a default except contact.
 */
package com.jalberio.im.component.chat.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.message.data.Message
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Chat(
    @Json(name = "chat")             val chatId: Int? = 0,
    @Json(name = "order_time")       val orderTime: Long? = 0,
    @Json(name = "last_time")        val lastTime: Long? = 0,
    @Json(name = "unread_count")     var unreadCount: Long? = 0,
    @Json(name = "last_message")     val lastMessage: Message? = null,
    @Json(name = "contact_info") var contact: Contact,
    var reminded: Boolean? = false, //是否有@人自己的消息
    @Transient var silent: Boolean = false//是否免打扰
) : Parcelable
