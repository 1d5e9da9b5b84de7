/*
 * Holds greeting content as a mime_type code and a data string, each defaulted when absent from
 * JSON.
 */
package com.jalberio.im.component.connections.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GreetingItemContent(
    @Json(name = "mime_type") val mimeType: Int? = 13,
    val data: String? = ""
)
