/*
 * Holds seqid, token and amount as nullable strings that default to empty; Moshi reads it from
 * JSON and Android parcels it.
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ComplexBeepayTransactionData(
    @Json(name = "seqid")
    var seqId: String? = "",

    var token: String? = "",

    var amount: String? = ""
) : Parcelable
