/*
 * Holds one episode response: subtitle entries, the available and current quality strings, a
 * result code, the show id, the episode number and markers. Every property is nullable and
 * defaults to null.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodeResponseData(

    val subtitles: List<EpisodeSubtitleData>? = null,
    val quality: List<String>? = null,
    @Json(name = "cur_quality") val curQuality: String? = null,
    @Json(name = "res_code") val code: Int? = null,
    @Json(name = "show_id") val showId: String? = null,
    val number: Int? = null,
    val markers: EpisodeResponseMarkData? = null


)
