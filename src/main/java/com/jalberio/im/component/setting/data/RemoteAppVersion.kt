/*
 * Holds a version-check reply: status is required, and both text fields default to empty strings.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteAppVersion(
  var status: Int,
  @Json(name = "lastest_version") val lastestVersion: String? = "",
  @Json(name = "release_info") val releaseInfo: String? = ""
)
