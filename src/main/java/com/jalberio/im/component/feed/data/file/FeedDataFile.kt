/*
 * Describes one feed file by duration, size and position, read from the short JSON keys; realPath
 * and remainMs get no JSON key, and the adapter for this class neither reads nor writes them.
 */
package com.jalberio.im.component.feed.data.file

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import kotlin.jvm.Transient

@Parcelize
@JsonClass(generateAdapter = true)
data class FeedDataFile(
    @Json(name = "d") val duration: Long,
    @Json(name = "fs") val fileSize: Long,
    @Json(name = "idx") var index: Int,
    val record: Boolean? = false,
    val name: String? = "",
    @Transient val realPath: String = "",
    @Transient var remainMs: Long = 0
) : Parcelable
