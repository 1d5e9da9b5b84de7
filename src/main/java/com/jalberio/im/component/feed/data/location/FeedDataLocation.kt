/*
 * Parcelable place record: a city, a "geo" tag that defaults to "GCJ", latitude and longitude kept
 * as strings under the JSON keys "lat" and "lon", and a name.
 */
package com.jalberio.im.component.feed.data.location

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FeedDataLocation(
        var city: String = "",

        var geo: String = "GCJ",

        @Json(name = "lat")
        var latitude: String = "",

        @Json(name = "lon")
        var longitude: String = "",

        var name: String = ""
) : Parcelable
