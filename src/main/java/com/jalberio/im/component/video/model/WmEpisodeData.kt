package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Not Parcelable. Equality compares the mutable subtitles list by its contents.
 */
@StabilityInferred(parameters = 0)
data class WmEpisodeData(
    val title: String?,
    val url: String?,
    val subtitles: MutableList<EpisodeSubtitleData>?
) {
}
