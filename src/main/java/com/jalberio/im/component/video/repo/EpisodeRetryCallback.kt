/*
 * Reacts to an errorMsg and code pair by posting a RetryRunnable on the activity's root view 2000
 * ms later. Both arguments are ignored, so every invocation schedules the same reload.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.video.WmEpisodePlayerActivity

internal class EpisodeRetryCallback(
    private val activity: WmEpisodePlayerActivity,
    private val message: Message,
    private val successBlock: (Any?) -> Unit,
    private val failedBlock: () -> Unit
) :
    (String?, Int) -> Unit {

    override fun invoke(errorMsg: String?, code: Int) {
        // Request failed: reload the episode list after a short delay
        val runnable = RetryRunnable(activity, message, successBlock, failedBlock)
        activity.getRoot3().postDelayed(runnable, 2000)
    }
}
