/*
 * Holds a greeting and its expiration_time value, each with a default when the key is missing.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GreetingData(
    @Json(name = "expiration_time") val expired: Long? = 0,
    val greeting: String? = ""
)
