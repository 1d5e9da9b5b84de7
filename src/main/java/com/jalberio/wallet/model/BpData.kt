/*
 * Holds one flat JSON record read by Moshi, mixing string, Double, Float and Int values with a
 * nested BpTransDetail read from the key confirm_data. Every property is nullable and has a
 * default, so any key may be absent from the input.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Defaults differ: most strings start empty, but feeContribution and confirmData start null, price
 * 0.0, rate 0f and status -1.
 */
@JsonClass(generateAdapter = true)
data class BpData(
    val eth: String? = "",
    val btc: String? = "",
    val balance: String? = "",
    val withdraw: String? = "",
    val deposit: String? = "",
    val incoming: String? = "",
    val spend: String? = "",
    @Json(name = "fee_contribution") val feeContribution: String? = null,
    val total: String? = "",
    val price: Double? = 0.0,
    val beepayfee: String? = "",
    val rate: Float? = 0f,
    val appid: String? = "",
    val chain: String? = "",
    val token: String? = "",
    val value: String? = "",
    val amount: String? = "",
    val opcode: String? = "",
    val reason: String? = "",
    val sender: String? = "",
    val userid: String? = "",
    val account: String? = "",
    val txnhash: String? = "",
    val receiver: String? = "",
    val timestamp: String? = "",
    val status: Int? = -1,
    val seqid: String? = "",
    @Json(name = "confirm_data") val confirmData: BpTransDetail? = null,
    val uid: String? = "",
    val hash: String? = "",
)
