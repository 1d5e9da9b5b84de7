/*
 * Holds a location id and name read from JSON, each with a default when the key is missing.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationData(
    @Json(name = "location_id") val locationId: Int? = 0,
    val name: String? = ""
)
