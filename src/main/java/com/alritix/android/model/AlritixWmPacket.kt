/*
 * Carries one packet's fields; @JsonClass has Moshi use AlritixWmPacketJsonAdapter, which lets the
 * defaulted version, recipientID and signature be absent.
 */
package com.alritix.android.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AlritixWmPacket(
    val version: Int = 1,
    var type: Int,
    val senderID: String,
    val recipientID: String? = null,
    val timestamp: Long,
    var payload: String,
    var signature: String? = null,
    var ttl: Int
)
