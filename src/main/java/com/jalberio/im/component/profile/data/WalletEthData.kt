/*
 * Serializable data class for a wallet's address, name and description, each defaulting to empty.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class WalletEthData(var address: String? = "", var name: String? = "", var desc: String? = ""): Serializable
