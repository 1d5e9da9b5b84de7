package com.alritix.android.model

import com.squareup.moshi.JsonClass

/**
 * A chat message carried over the Bluetooth mesh. Only id, sender, content and timestamp are
 * required in JSON; the others take these defaults when absent.
 */
@JsonClass(generateAdapter = true)
data class AlritixWmMessage(
    val id: String,
    val sender: String,
    val content: String,
    val timestamp: Long,
    val isRelay: Boolean = false,
    val originalSender: String? = null,
    val isPrivate: Boolean = false,
    val recipientNickname: String? = null,
    val senderPeerID: String? = null,
    val mentions: List<String>? = null,
    val channel: String? = null,
    val encryptedContent: ByteArray? = null,
    val isEncrypted: Boolean = false
)
