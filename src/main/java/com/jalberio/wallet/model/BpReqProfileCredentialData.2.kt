package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

/**
 * The credential data of the set profile request
 *
 */
@JsonClass(generateAdapter = true)
data class BpReqProfileCredentialData(
    val signature: String? = ""
)
