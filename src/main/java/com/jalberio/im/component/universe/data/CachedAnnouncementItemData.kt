/*
 * Pairs a community's numeric id, read from community_id in JSON, with its announcement text.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CachedAnnouncementItemData(
    @Json(name = "community_id") val communityId: Int,
    val announcement: String
)
