/*
 * Holds a gender id and name read from JSON, each with a default when the key is missing.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenderData(
    @Json(name = "gender_id") val genderId: Int? = 0,
    val name: String? = ""
)
