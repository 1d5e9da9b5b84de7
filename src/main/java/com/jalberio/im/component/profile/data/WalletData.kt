/*
 * Serializable holder for an optional WalletEthData list, defaulting to null.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class WalletData(
    var eth: List<WalletEthData>? = null
) : Serializable
