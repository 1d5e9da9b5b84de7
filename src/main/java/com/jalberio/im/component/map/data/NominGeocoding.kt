/*
 * Address parts of a geocoding result as nullable strings defaulting to null. name and country are
 * mutable, and countryCode maps to the JSON key country_code.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NominGeocoding(
    val label: String? = null,
    var name: String? = null,
    val postcode: String? = null,
    val state: String? = null,
    val city: String? = null,
    val district: String? = null,
    val locality: String? = null,
    val street: String? = null,
    var country: String? = null,
    @Json(name = "country_code") val countryCode: String? = null,
)
