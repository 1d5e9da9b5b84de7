/*
 * Moshi-serialized ACL refresh request body; communityId maps to JSON key "id", and every field is
 * nullable, defaulting to null.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AclRefreshRequestData(
    @Json(name = "id") val communityId: Int? = null,
    val greeting: String? = null,
    val addr: String? = null,
    val link: String? = null,
    val aclblob: String? = null
)
