/*
 * Reply envelope for getProfile, carrying a BpReqProfilePayload; any missing field takes its
 * default.
 */
package com.jalberio.wallet.response

import com.squareup.moshi.JsonClass
import com.jalberio.wallet.model.BpReqProfilePayload

@JsonClass(generateAdapter = true)
data class BpRespProfile(
    val code: Int? = -1,
    val message: String? = "",
    val data: BpReqProfilePayload? = null
)
