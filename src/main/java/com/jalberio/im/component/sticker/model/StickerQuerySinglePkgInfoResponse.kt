/*
 * Parcelable Moshi model of a single package-info reply, carrying an optional data payload and an
 * optional error, both null when absent.
 */
package com.jalberio.im.component.sticker.model

import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
@Parcelize
data class StickerQuerySinglePkgInfoResponse(
  var data: StickerQueryPkgInfo? = null,
  var error: CommonDesoErrorInfo? = null
) : Parcelable
