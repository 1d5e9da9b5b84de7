/*
 * Holds a server's URL list, username and credential, all nullable; the strings default to empty.
 */
package com.jalberio.im.component.voip.domain.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RtcServerData (
        val urls: List<String>? = null,
        val username: String? = "",
        val credential: String? = ""
)
