/*
 * Fetches the link for the given ttl from ProfileRepository and passes it to publishLink on the
 * main dispatcher.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProfileViewModel.loadLink(ttl:Int) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        val link = ProfileRepository.fetchSelfLink(ttl)
        withContext(Dispatchers.Main) { publishLink(link) }
    } catch (e: Exception) {
        // Failures are logged and swallowed, so callers get no error and no link is published.
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
