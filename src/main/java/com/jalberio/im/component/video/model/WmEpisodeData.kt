/*
 * Groups an episode's title, url, subtitle tracks, duration, number and size, each nullable so
 * that any of them can be missing.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class WmEpisodeData(
    val title: String? = null,
    val url: String? = null,
    val subtitles: List<EpisodeSubtitleData>? = null,
    val duration: Double? = null,
    val episodeNumber: Int? = null,
    val size: Long? = null
) {
}
