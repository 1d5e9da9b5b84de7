/*
 * Response envelope with a status code, a message and a list of balances.
 */
package com.jalberio.wallet.response

import com.squareup.moshi.JsonClass
import com.jalberio.wallet.model.BpBalance

@JsonClass(generateAdapter = true)
data class BpBalanceResp(
    val code: Int? = -1,
    val message: String? = "",
    val data: List<BpBalance>? = null
)
