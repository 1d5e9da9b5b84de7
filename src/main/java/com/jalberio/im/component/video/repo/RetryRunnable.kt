/*
 * Runnable posted for a delayed retry: when run, it calls triggerEpisodes on the activity with the
 * original message and blocks, inside with(EpisodeRepo) because triggerEpisodes is a member
 * extension of EpisodeRepo.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.video.WmEpisodePlayerActivity

internal class RetryRunnable(
    private val activity: WmEpisodePlayerActivity,
    private val message: Message,
    private val successBlock: (Any?) -> Unit,
    private val failedBlock: () -> Unit
) : Runnable {
    override fun run() {
        with(EpisodeRepo) {
            activity.triggerEpisodes(message, successBlock, failedBlock)
        }
    }
}
