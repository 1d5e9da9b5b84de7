package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

/**
 * The credential of the set profile request
 *
 */
@JsonClass(generateAdapter = true)
data class BpReqProfileCredential(
    val type: String = "",
    val data: BpReqProfileCredentialData? = null
)
