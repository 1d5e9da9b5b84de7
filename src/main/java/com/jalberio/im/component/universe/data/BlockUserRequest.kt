/*
 * Request body with seven optional fields, all null by default; only openAddress uses another JSON
 * key, "open_address", and the rest use their property names.
 */
package com.jalberio.im.component.universe.data

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@StabilityInferred(parameters = 1)
@JsonClass(generateAdapter = true)
data class BlockUserRequest(
    val op: String? = null,
    val id: Int? = null,
    val addr: String? = null,
    val address: String? = null,
    @Json(name = "open_address") val openAddress: String? = null,
    val link: String? = null,
    val greeting: String? = null
)
