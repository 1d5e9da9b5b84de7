/*
 * Holds one greeting message decoded by Moshi; every property is nullable with a default, so
 * absent keys keep defaults, and transient isDateHeader is never read from or written to JSON.
 */
package com.jalberio.im.component.connections.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.message.data.ChatContent

@JsonClass(generateAdapter = true)
data class GreetingItem(
    val chat: Int? = 0,
    val sender: Int? = 0,
    val timestamp: Long? = 0L,
    @Json(name = "msg_crc")
    val msgCrc: Long? = 0L,
    val app: Int? = 0,
    val action: Int? = 0,
    val content: ChatContent? = null,
    val greeting: String? = "",
    @Transient
    var isDateHeader: Boolean? = false
)
