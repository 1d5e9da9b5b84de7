/*
 * Scan login response; both fields default to null, so absent keys still parse.
 */
package com.jalberio.im.component.beepay.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BeeScanResp(
    val status: Int? = null,
    @Json(name = "status_str") val statusStr: String? = null,
)
