/*
 * Holds four nullable fields, with strings defaulting to empty and numbers to zero, for JSON
 * reading.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpEstiFee(
    val total: String? = "",
    val price: Double? = 0.0,
    val beepayfee: String? = "",
    val rate: Float? = 0.0f
)
