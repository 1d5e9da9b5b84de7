package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

/**
 * Transaction data: a total and a list of history entries
 *
 */
@JsonClass(generateAdapter = true)
data class BpTransData(
    val total: String? = "",
    val list: List<BpTransHistory>? = null
)
