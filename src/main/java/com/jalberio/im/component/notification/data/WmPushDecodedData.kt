/*
 * Holds the fields decoded from a push payload, mapped to JSON keys through Moshi and passable
 * between Android components as a Parcelable.
 */
package com.jalberio.im.component.notification.data

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class WmPushDecodedData(
    val app: Int? = -1,

    @Json(name = "cation")
    val action: Int? = -1,
    val contact: Int? = -1,
    val sender: Int? = -1,
    val timestamp: Long? = 0,
    @Json(name = "msg_crc")
    val msgCrc: Long? = 0,
) : Parcelable
