/*
 * The payload of a feed post, read and written by a generated Moshi adapter that maps the JSON
 * keys "img" and "loc" to image and location. It is Parcelable so it can travel in Android
 * bundles.
 */
package com.jalberio.im.component.feed.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FeedDataPost(
    @Json(name = "img")
    val image: ComplexImgData? = null,
    val file: FeedDataFile? = null,
    @Json(name = "loc")
    val location: ComplexLocationData? = null,
    val text: String? = "",
) : Parcelable
