/*
 * Starts the episode list flow for a message: it reads the episode data from the message and
 * launches an EpisodeListLoader with it, the activity and both blocks. The loader's handlers may
 * later post a RetryRunnable, which calls triggerEpisodes on the activity again.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getEpisodeData
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.video.WmEpisodePlayerActivity
import logging.Logger
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.triggerEpisodesIo(
    message: Message,
    activity: WmEpisodePlayerActivity,
    successBlock: (Any?) -> Unit,
    failedBlock: () -> Unit
) {
    if (AppStatusManager.isProcessKilled())
        return
    try {
        // The episode data may be null; the loader then requests with an empty show id.
        val episodeData = message.getEpisodeData()
        launchRequest(
            block = EpisodeListLoader(
                episodeData,
                message,
                activity,
                successBlock,
                failedBlock
            )
        )
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
