/*
 * Parcelable duration, format and file size, whose generated Moshi adapter reads and writes them
 * under capitalized keys "Duration", "Format" and "FileSize".
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ContentFileDesoDescData(
    @param:Json(name = "Duration") var duration: Long? = 0,
    @param:Json(name = "Format") var format: String? = "",
    @param:Json(name = "FileSize") var fileSize: Long? = 0,
) : Parcelable
