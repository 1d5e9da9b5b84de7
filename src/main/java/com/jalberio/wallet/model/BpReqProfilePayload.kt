package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

/**
 * The set profile payload
 *
 */
@JsonClass(generateAdapter = true)
data class BpReqProfilePayload(
    var avatar: String? = "",
    var name: String? = "",
    var userid: String? = ""
)
