package com.jalberio.im.component.video.model

import com.squareup.moshi.JsonClass

/**
 * The descriptions block of an episode list response; its name becomes the episode data's desc.
 */
@JsonClass(generateAdapter = true)
data class EpisodeListResponseItemDescData(
    val name: String? = null
)
