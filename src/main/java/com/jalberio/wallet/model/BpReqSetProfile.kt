package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

/**
 * The request to set profile
 *
 */
@JsonClass(generateAdapter = true)
data class BpReqSetProfile(
    var payload: BpReqProfilePayload,
    var credential: BpReqProfileCredential
)
