/*
 * Response with code, message and transaction data; absent JSON code defaults to -1.
 */
package com.jalberio.wallet.response

import com.squareup.moshi.JsonClass
import com.jalberio.wallet.model.BpTransData

@JsonClass(generateAdapter = true)
data class BpTransactionsResp(
    var code: Int? = -1,
    var message: String? = "",
    var data: BpTransData? = null
)
