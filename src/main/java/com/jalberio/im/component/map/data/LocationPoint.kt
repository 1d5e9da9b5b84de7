/*
 * A point record with a type string, which defaults to empty, and a nullable list of coordinates.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationPoint(
    val type: String? = "",
    val coordinates: List<Double>? = null
)
