/*
 * Holds a profile record that Moshi converts to and from JSON and that Java serialization can also
 * carry, since it is Serializable.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.connections.data.PeerInfo
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ProfileData(
    var name: String? = "",
    var gender: Int? = 0,
    var location: Int? = 0,
    var wallet: WalletData? = null,
    var space: SpaceData? = null,
    var task: TaskData? = null,
    @Json(name = "peer_info")
    val peerInfo: PeerInfo? = null,
    // 本地化的字段
    @Json(name = "gender_local")
    var genderLocal: String? = "",
    @Json(name = "location_local")
    var locationLocal: String? = "",
    var uid: String? = "",
    var expired: Long? = 0,
    var peer: Int? = -1,
    var flag: Int? = 0,
    var v: Int? = 0,
    @Json(name = "owner_greeting") var ownerGreeting: String? = "",
    @Json(name = "community_flag") var communityFlag: Int? = -1,
    @Json(name = "description") var communityDesc: String? = "",
    @Json(name = "hvs_max_size") var hvsMaxSize: Long? = 0,
    @Json(name = "create_timestamp") var createTimestamp: Long? = 0L,
    @Json(name = "create_timezone") var createTimezone: Int? = 0,
    @Transient var isExpired: Boolean = true, // 是否过期
    @Transient var isCommunity: Boolean = false
) : Serializable
