/*
 * Holds a file's name, duration, format, size and optional text preview. It is Parcelable, and its
 * generated Moshi adapter maps textPreview to "text_preview".
 */
package com.jalberio.im.component.message.data

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ContentFileDescData(
    var name: String? = "",
    var duration: Long? = 0,
    var format: String? = "",
    var fileSize: Long? = 0,
    @param:Json(name = "text_preview") var textPreview: String? = null
) : Parcelable
