/*
 * Prepares and launches the request that starts a single episode of a show. It reads the stored
 * show data, picks a quality and position from it, and passes them with the callbacks to an
 * EpisodeStartCallback through launchRequest. Nothing runs when the process is marked killed, and
 * neither callback is invoked in that case or when setup throws.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.message.data.ComplexVideoEpisodeData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.launchRequest
import logging.Logger
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.startEpisodeIo(
    episodeData: ComplexVideoEpisodeData,
    message: Message,
    onFailed: () -> Unit,
    onSuccess: () -> Unit
) {
    if (AppStatusManager.isProcessKilled())
        return
    try {
        val showId = episodeData.showId
        val repo = EpisodeRepo
        val showData = repo.loadShowData(showId)
        // Quality falls back to "SD" when no show data is stored or its quality is null or empty;
        // a stored "HD" would replace it.
        var quality: String? = "SD"
        showData?.let {
            if (!it.quality.isNullOrEmpty())
                quality = showData.quality
        }
        // Position stays null when no show data is stored.
        var position = showData?.position
        launchRequest(
            block = EpisodeStartCallback(
                episodeData,
                quality,
                position,
                message,
                onFailed,
                onSuccess,
                showData
            )
        )
    } catch (e: Exception) {
        // Exceptions from the lookups or from launchRequest are printed and logged, with an empty
        // string when e.message is null.
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
