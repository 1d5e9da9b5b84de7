/*
 * Describes an episode's video detail: chunk and total sizes kept as strings under snake_case JSON
 * keys, plus optional codec info, all null by default.
 */
package com.jalberio.im.component.video.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class EpisodeInfoVideoDetailResponseData(
    @Json(name = "chunk_size") val chunkSize: String? = null,
    @Json(name = "total_size") val totalSize: String? = null,
    val codec: EpisodeInfoVideoDetailCodecResponseData? = null
) : Parcelable
