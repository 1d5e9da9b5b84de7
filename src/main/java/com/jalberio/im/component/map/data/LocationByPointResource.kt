package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonClass

/**
 * One place found at a point: its address and point; [checked] marks the row picked in the list.
 */
@JsonClass(generateAdapter = true)
data class LocationByPointResource(
    val name: String? = "",
    val address: LocationByPointAddress? = null,
    val point: LocationPoint? = null,
    var checked: Boolean? = false
)

/**
 * The parts of a found place's address.
 */
@JsonClass(generateAdapter = true)
data class LocationByPointAddress(
    val addressLine: String? = "",
    val adminDistrict: String? = "",
    val adminDistrict2: String? = "",
    val countryRegion: String? = "",
    val formattedAddress: String? = "",
    val locality: String? = ""
)
