/*
 * Carries one episode's metadata both as a JSON body, through a Moshi-generated adapter, and as a
 * Parcelable for Android intents or bundles. Every property is nullable and defaults to null, so a
 * missing JSON key decodes to null and callers can build any subset of fields.
 */
package com.jalberio.im.component.video.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class EpisodePostBody(
    val title: String? = null,
    val note: String? = null,
    @Json(name = "episode_num")
    val episodeNum: Int? = null,
    @Json(name = "episode_count")
    val episodeCount: Int? = null,
    @Json(name = "age_rating")
    val ageRating: String? = null,
    @Json(name = "voice_track")
    val voiceTrack: List<String>? = null,
    @Json(name = "subtitle_lang")
    val subtitles: List<String>? = null,
    val country: String? = null,
    @Json(name = "country_display")
    val countryDisplay: String? = null,
    @Json(name = "list_style")
    val listStyle: EpisodeListStyle? = null,
    val duration: Double? = null,
    val aspect: Double? = null,
    val type: String? = null,
    val year: String? = null,
    val tags: List<String>? = null,
    val cover: EpisodeResourceData? = null,
    @Json(name = "cover_preview")
    val coverPreview: EpisodeResourceData? = null,
    val number: Int? = null,
    @Json(name = "data_host")
    val dataHost: String? = null,
    @Json(name = "show_id")
    val showId: String? = null,
    @Json(name = "last_modify")
    val lastModify: Long? = null,
    val episode: EpisodeResourceData? = null,
    val episodes: EpisodeResourceData? = null,
    @Json(name = "subtitle_style")
    val subtitleStyle: String? = null,
    @Json(name = "suggested_quality")
    val suggestedQuality: String? = null,
    @Json(name = "loading_position")
    val loadingPosition: Long? = null,
    val mode: Int? = null,
) : Parcelable
