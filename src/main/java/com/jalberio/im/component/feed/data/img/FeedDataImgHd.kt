/*
 * Holds an HD image's height, width and index, read from and written to JSON under the short keys
 * h, w and idx.
 */
package com.jalberio.im.component.feed.data.img

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FeedDataImgHd(
    @Json(name = "h") var height: Int? = null,
    @Json(name = "w") var width: Int? = null,
    @Json(name = "idx") var index: Int = 0,
): Parcelable
