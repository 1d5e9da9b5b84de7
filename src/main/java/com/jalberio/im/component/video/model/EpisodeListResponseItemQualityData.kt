/*
 * Holds twelve nullable values of any type, each defaulting to null;
 * EpisodeListResponseItemQualityDataJsonAdapter reads them from and writes them to JSON keys named
 * exactly like the properties.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@StabilityInferred(parameters = 0)
@JsonClass(generateAdapter = true)
data class EpisodeListResponseItemQualityData(
    val SD: Any? = null,
    val SD4: Any? = null,
    val FSD: Any? = null,
    val FSD4: Any? = null,
    val HD: Any? = null,
    val HD4: Any? = null,
    val FHD: Any? = null,
    val FHD4: Any? = null,
    val QHD: Any? = null,
    val QHD4: Any? = null,
    val UHD: Any? = null,
    val UHD4: Any? = null
)
