/*
 * Launches a StopEpisodeCallback for the given episode number and show id unless the process is
 * marked killed. An exception while launching is printed and logged, and no callback is invoked
 * then.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.launchRequest
import logging.Logger
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.stopEpisodeIo(
    number: Int,
    showId: String,
    onSuccess: () -> Unit,
    onFailed: () -> Unit
) {
    if (AppStatusManager.isProcessKilled())
        return
    try {
        launchRequest(block = StopEpisodeCallback(number, showId, onSuccess, onFailed))
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
