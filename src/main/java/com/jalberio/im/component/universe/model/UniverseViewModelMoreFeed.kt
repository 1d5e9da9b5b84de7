/*
 * Loads another page of feed entries for an entity, drops hidden messages and posts the result to
 * _feedListMore on the main thread. It stops early while the process is marked killed and logs
 * exceptions instead of throwing.
 */
package com.jalberio.im.component.universe.model

import logging.Logger
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isHiddenMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UniverseViewModel.loadMoreFeeds(entityId: Int, beginTime: Long) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        // The time is shifted down by one before the query (1000 becomes 999). A null result stays
        // null through the filter and is posted as null.
        val list = UniverseCommunityRepository.getFeedList(entityId, beginTime - 1, 0, 6)?.filter { !isHiddenMessage(it) }
        withContext(Dispatchers.Main) {
            // This is checked again because the process state can change during the fetch.
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
                _feedListMore.value = list
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
