/*
 * Holds a profile's basic fields, each with a default, for Moshi JSON with snake_case names on the
 * two local fields and for Java serialization. The two Transient flags are skipped by both, so
 * they come back as their defaults.
 */
package com.jalberio.im.component.profile.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class ProfileDataWithoutCommunity(
    var name: String? = "",
    var gender: Int? = 0,//Gender
    var location: Int? = 0,//Location
    var wallet: WalletData? = null,//钱包
    var space: SpaceData? = null,//Space
    var task: TaskData? = null,//task
    @Json(name = "gender_local")
    var genderLocal: String? = "",
    @Json(name = "location_local")
    var locationLocal: String? = "",
    var uid: String? = "",//Uid
    var expired: Long? = 0L,
    var peer: Int? = -1,
    var flag: Int? = 0,//flag
    var v: Int? = 0,

    @Transient
    var isExpired: Boolean = true,

    @Transient
    var isCommunity: Boolean = false,

    ) : Serializable
