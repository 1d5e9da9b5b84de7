/*
 * Holds an optional custom_info object, read into customInfo and null when absent; Moshi maps it
 * to and from JSON, and Parcelize lets instances pass through Android parcels.
 */
package com.jalberio.im.component.video.model

import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
@StabilityInferred(parameters = 0)
data class EpisodeInfoVideoResponseData(
    @Json(name = "custom_info") val customInfo: EpisodeInfoVideoDetailResponseData? = null,
): Parcelable
