/*
 * Withdrawal result model in which the strings default to empty and code defaults to null.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpWithdrawResult(
    var hash:String? = "",
    var uid: String? = "",
    var seqid:String?=  "",
    var code:Int? =null
)
