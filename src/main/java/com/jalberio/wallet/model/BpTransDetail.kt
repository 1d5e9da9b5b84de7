/*
 * Holds one transaction record as parsed from JSON: every property is nullable and defaults to
 * null, so missing keys leave gaps instead of failing. confirmData nests a second record of the
 * same shape.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Two properties use snake_case JSON keys. peerId is marked transient and its adapter neither
 * reads nor writes it, so only app code sets it.
 */
@JsonClass(generateAdapter = true)
data class BpTransDetail(
    var appid: String? = null,
    var chain: String? = null,
    var seqid: String? = null,
    var uid: String? = null,
    var token: String? = null,
    var value: String? = null,
    var amount: String? = null,
    var opcode: String? = null,
    var reason: String? = null,
    var sender: String? = null,
    var status: Int? = null,
    var userid: String? = null,
    var account: String? = null, /*chain addres*/
    var txnhash: String? = null, /*chain transaction hash*/
    var receiver: String? = null,
    var timestamp: String? = null,
    @Json(name = "confirm_data")
    var confirmData: BpTransDetail? = null,
    @Json(name = "fee_contribution")
    var feeContribution: String? = null,
    @Transient
    var peerId: Int? = null
)
