/*
 * Holds a preview's type, width, height, offloaded and url, read from JSON by a Moshi generated
 * adapter and Parcelable on Android.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ContentDataPreview(
    val type: String? = "",
    val width: Int?,
    val height : Int?,
    val offloaded: String? = "",
    val url: String? = ""
): Parcelable
