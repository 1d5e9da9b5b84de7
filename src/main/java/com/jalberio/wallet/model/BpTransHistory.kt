/*
 * Holds one transaction history entry. Strings default to an empty string and status defaults to
 * -1, and only feeContribution maps to a differently named JSON key.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpTransHistory(
    var uid :String?="",
    var sender :String?="",
    var receiver :String? ="",
    var chain :String? ="",
    var token :String? ="",
    var appId :String? ="",
    var amount :String? ="",
    var timestamp :String? ="",
    var opcode :String? ="",
    var status :Int? =-1,
    var seqid :String? ="",
    @Json(name = "fee_contribution")
    var feeContribution :String? ="",
)
