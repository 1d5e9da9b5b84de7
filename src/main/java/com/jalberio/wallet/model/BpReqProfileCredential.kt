/*
 * Pairs a type string, which defaults to "ed25519", with optional nested data.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpReqProfileCredential(
    val type: String = "ed25519",
    val data: BpReqProfileCredentialData? = null
)
