/*
 * Holds an optional res_code mapped to code, an info body and descriptions, all null by default
 * and read or written through Moshi.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class EpisodeListResponseData(
    @Json(name = "res_code")val code:Int? = null,
    val info: EpisodePostBody? = null,
    val descriptions: EpisodeListResponseItemDescData? = null
) {
}
