/*
 * Parcelable Moshi model of one sticker. The JSON keys id, name, tm and db_idx map to the renamed
 * properties. Only stickerId is required, and the others default to an empty string, an empty list
 * or null.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
@Parcelize
data class StickerQueryStickerInfo(
  @Json(name = "id")
  var stickerId: String,
  @Json(name = "name")
  var stickerName: String? = "",
  var tags: List<String>? = emptyList(),
  @Json(name = "db_idx")
  var dbIdx: Int? = null,
  @Json(name = "tm")
  var timestamp: Long? = null
): Parcelable
