/*
 * Holds one device entry read from JSON, with snake_case keys mapped to camelCase properties.
 * Every property is nullable and has a default, so an object with missing keys still builds.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi uses DevicesItemDataJsonAdapter for this class. Keys that are omitted take these defaults,
 * while a key given as JSON null stays null.
 */
@JsonClass(generateAdapter = true)
data class DevicesItemData(
  @Json(name = "device_id") val deviceId: String? = "",
  val state: Int? = -1,
  @Json(name = "last_seen") val lastSeen: Long? = 0L,
  @Json(name = "last_login") val lastLogin: Long? = 0L,
  @Json(name = "major_version") val majorVersion: Int? = 0,
  @Json(name = "minor_version") val minorVersion: Int? = 0,
  @Json(name = "build_num") val buildNum: Int? = 0,
  val location: Int? = 0,
  val local: Int? = 0,
  val model: Int? = 0,
  val name: String? = "",
  @Json(name = "user_name") val userName: String? = ""
) {
  /** The device's name as its title; the id when it has none. */
  fun toTitle(): String = name?.takeIf { it.isNotEmpty() } ?: deviceId.orEmpty()
}
