/*
 * Holds one result set: an estimated total and an optional list of resources.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationByPointResourceSet(
    val estimatedTotal: Int,
    val resources: List<LocationByPointResource>? = null
)
