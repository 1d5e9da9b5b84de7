/*
 * Holds the OP and ED marker lists of floats for an episode; both are nullable and default to
 * null.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodeResponseMarkData(
   @Json(name = "OP") val startPoints:List<Float>?=null,
   @Json(name = "ED") val endPoints:List<Float>?=null
)
