/*
 * Fetches notification history, sorts it newest first and posts it to _feedMoreNotiList on the
 * main thread. It returns early while the process is marked killed and logs exceptions instead of
 * throwing.
 */
package com.jalberio.im.component.universe.model

import logging.Logger
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UniverseViewModel.loadMoreNotis(beginTime: Long) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        // Sorting puts timestamps 5, 9 and 7 in the order 9, 7, 5. A null result stays null and is
        // posted as null.
        val notilist = UniverseCommunityRepository.fetchNotificationsHistory(beginTime - 1, 0, 16)?.sortedByDescending { it.timestamp }
        withContext(Dispatchers.Main) {
            // This is checked again because the process may be marked killed while the fetch was
            // suspended.
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
                _feedMoreNotiList.value = notilist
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
