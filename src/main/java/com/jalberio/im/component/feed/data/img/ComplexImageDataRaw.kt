/*
 * Holds an image's animation flag, height, width and index under short JSON keys; every field is
 * nullable with a default, so any key may be absent.
 */
package com.jalberio.im.component.feed.data.img

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ComplexImageDataRaw(
    @Json(name = "anim") val isGif: Boolean? = false,
    @Json(name = "h") val height: Int? = null,
    @Json(name = "w") val width: Int? = null,
    @Json(name = "idx") var index: Int? = 0
) : Parcelable
