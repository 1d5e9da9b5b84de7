/*
 * Holds the login message that the activity both signs and sends. Moshi's generated adapter writes
 * chain_id, issued_at and app_id under snake_case keys.
 */
package com.jalberio.im.component.beepay.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BeeReqParam(
    val domain: String = "https://www.0xbee.com/api/verify",
    val address: String,//uid2
    val statement: String = "",
    val version: String = "1",
    @Json(name = "chain_id") val chainId: String = "1",
    val nonce: String,
    @Json(name = "issued_at") val timestamp: String, //系统时间
    @Json(name = "app_id") val appId: String = "YOUR_BEE_APP_ID",
)
