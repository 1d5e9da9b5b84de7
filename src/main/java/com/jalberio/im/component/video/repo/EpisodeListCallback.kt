/*
 * Handles the episode list response for one message. A null response, a missing code or a non-zero
 * code posts a ReopenEpisodeRunnable on the activity's root view 2000 ms later, built from the
 * same message, activity and blocks. A code of 0 copies the description and detail into the
 * message, stores the episode count and starts playback at the stored position. Both paths pass
 * successBlock and failedBlock on unchanged.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.getEpisodeData
import com.jalberio.im.component.utils.extension.getMessageKey
import com.jalberio.im.component.video.WmEpisodePlayerActivity
import com.jalberio.im.component.video.model.EpisodeListResponseData

internal class EpisodeListCallback(
    private val message: Message,
    private val activity: WmEpisodePlayerActivity,
    private val successBlock: (Any?) -> Unit,
    private val failedBlock: () -> Unit
) : (EpisodeListResponseData?) -> Unit {

    override fun invoke(data: EpisodeListResponseData?) {
        val code = data?.code
        if (data == null || code == null || code != 0) {
            // No usable response: try again after a short delay
            activity.getRoot3().postDelayed(
                ReopenEpisodeRunnable(
                    activity,
                    message,
                    successBlock,
                    failedBlock
                ), 2000
            )
        } else {
            val repo = EpisodeRepo
            // The stored position is read before applyDetailTo and saveEpisodeCount write to the
            // repo.
            val position = repo.loadStoredPositionFor(message.getMessageKey())
            val episodeData = message.getEpisodeData()
            episodeData?.let {
                it.desc = data.descriptions?.name
            }
            repo.applyDetailTo(message, data.info)
            // A null info or episodeCount is stored as 1.
            repo.saveEpisodeCount(message.getMessageKey(), data.info?.episodeCount ?: 1)
            // startEpisodes is an extension declared as a member of EpisodeRepo, so it can only be
            // called with EpisodeRepo as a receiver in scope.
            with(repo) {
                activity.startEpisodes(message, position, successBlock, failedBlock)
            }
        }
    }
}
