/*
 * Holds two nullable strings, btc and eth, each empty unless JSON supplies one.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpDepoAddr(
    val btc: String? = "",
    val eth: String? = ""
)
