/*
 * Wraps an optional geocoding object.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NominProperties(
    val geocoding: NominGeocoding? = null
)
