/*
 * A Parcelable like summary read from snake_case JSON keys. Absent keys default to not liked and
 * zero, while explicit nulls stay null.
 */
package com.jalberio.im.component.feed.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FeedLikeData(
    @Json(name = "liked_by_me")
    val likedByMe: Boolean? = false,
    @Json(name = "liked_total_count")
    val likeCount: Long? = 0,
) : Parcelable
