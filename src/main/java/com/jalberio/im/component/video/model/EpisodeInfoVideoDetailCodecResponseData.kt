/*
 * Holds the optional video and audio codec strings of an episode's video detail, both null by
 * default.
 */
package com.jalberio.im.component.video.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class EpisodeInfoVideoDetailCodecResponseData(
    val video: String? = null, val audio: String? = null
) : Parcelable
