/*
 * Holds the optional feature list parsed from a geocoding response body.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NominatimResponse(
    val features: List<NominFeatures>? = null
)
