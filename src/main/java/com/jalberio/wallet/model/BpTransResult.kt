/*
 * Result model holding uid and seqid, each defaulting to an empty string.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpTransResult(
    val uid: String? = "",
    val seqid: String? = ""
)
