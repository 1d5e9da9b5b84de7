/*
 * Event payload parsed by Moshi and passed through Parcelable; the JSON key "evt" maps to eventId,
 * which defaults to -1 when absent.
 */
package com.jalberio.im.component.notification.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class WmEvent(
    @Json(name = "evt") val eventId: Int? = -1,
    val event: String? = "",
    val params: WmEventParams? = null,
) : Parcelable
