/*
 * Holds two nullable network flags read from JSON keys internet_ok and swarm_ok, both defaulting
 * to false.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SystemStatusNetData(
    @Json(name = "internet_ok") val internetOk: Boolean? = false,
    @Json(name = "swarm_ok") val swarmOk: Boolean? = false,
)
