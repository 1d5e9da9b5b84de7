/*
 * Holds one feed notification as decoded from JSON, with every field nullable and given a default
 * that applies when its key is absent. quote nests another notification, while the transient
 * message and postMessage are left out of the JSON adapter.
 */
package com.jalberio.im.component.feed.data

import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.message.data.Message
import kotlin.jvm.Transient
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class FeedNotificationData(
    @Json(name = "sender_uid") val senderUid: String? = "",
    @Json(name = "feed_id")
    val feedId: Int? = -1,
    val timestamp: Long? = 0L,
    @Json(name = "msg_crc")
    val msgCrc: Long? = 0L,
    val action: Int? = 0,
    val quote: FeedNotificationData? = null,
    @Transient
    var message: Message? = null,
    @Transient
    var postMessage: Message? = null
) : Parcelable
