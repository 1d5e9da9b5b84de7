/*
 * Holds one balance record read from JSON by Moshi, with eight nullable strings that default to
 * empty; feeContribution comes from the JSON key fee_contribution.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpBalance(
    val balance: String? = "",
    val withdraw: String? = "",
    val deposit: String? = "",
    val incoming: String? = "",
    val spend: String? = "",
    @Json(name = "fee_contribution") val feeContribution: String? = "",
    val chain: String? = "",
    val token: String? = "",
)
