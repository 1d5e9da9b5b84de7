/*
 * Launches the request that starts a given episode number of a show with retry support. It loads
 * the stored data for that episode and the show's quality from EpisodeRepo. It then hands them,
 * with the message, activity and callbacks, to a StartEpisodeWithRetry through launchRequest. A
 * killed process returns early, and a thrown exception is only printed and logged, so neither
 * callback runs in those cases.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.message.data.ComplexVideoEpisodeData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.video.WmEpisodePlayerActivity
import logging.Logger
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.startEpisodesIo(
    episodeData: ComplexVideoEpisodeData,
    number: Int,
    message: Message,
    onSuccess: (String?) -> Unit,
    onFailed: () -> Unit,
    activity: WmEpisodePlayerActivity
) {
    if (AppStatusManager.isProcessKilled())
        return
    try {
        val showId = episodeData.showId
        val repo = EpisodeRepo
        // Data is read per episode number, while quality is read per show id; a missing episode
        // record leaves position null.
        val showData = repo.loadEpisodeData(showId, number)
        val quality = repo.loadQuality(showId)
        var position = showData?.position
        launchRequest(
            block = StartEpisodeWithRetry(
                episodeData,
                number,
                quality,
                position,
                message,
                onSuccess,
                onFailed,
                activity,
                showData
            )
        )
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
