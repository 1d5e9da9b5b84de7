/*
 * Carries force_refresh, data_host and episodes as optional JSON fields; forceFresh defaults to
 * false and the others to null, and the class is not Parcelable.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class EpisodeListRequestBody(
    @Json(name = "force_refresh")val forceFresh: Boolean? = false,
    @Json (name = "data_host") val dataHost:String? = null,
    val episodes:EpisodeResourceData? = null
) {
}
