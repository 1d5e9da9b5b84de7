/*
 * Response envelope carrying a code, a message and a BpEstiFee estimate.
 */
package com.jalberio.wallet.response

import com.squareup.moshi.JsonClass
import com.jalberio.wallet.model.BpEstiFee

@JsonClass(generateAdapter = true)
data class BpEstimateResp(
    val code: Int? = -1,
    val message: String? = "",
    val data: BpEstiFee? = null
)
