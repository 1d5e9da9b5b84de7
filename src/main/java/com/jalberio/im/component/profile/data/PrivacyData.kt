/*
 * Holds three mutable privacy flags read from JSON. A missing public_id defaults to false, and the
 * two missing request flags default to true.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PrivacyData(
    @Json(name = "public_id") var idPublic: Boolean? = false,
    @Json(name = "allow_req_from_group") var allowReqFromGroup: Boolean? = true,
    @Json(name = "allow_req_from_space") var allowReqFromSpace: Boolean? = true,
) : Serializable
