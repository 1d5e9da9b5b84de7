/*
 * Holds an episode's optional info body and video data, both null by default, so they can be read
 * from JSON and parceled on Android.
 */
package com.jalberio.im.component.video.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class EpisodeInfoResponseData(
    val info: EpisodePostBody? = null, val video: EpisodeInfoVideoResponseData? = null
) : Parcelable
