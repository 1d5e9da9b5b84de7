/*
 * Wraps one nullable signature string, empty by default, for Moshi JSON.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpReqProfileCredentialData(
    val signature: String? = ""
)
