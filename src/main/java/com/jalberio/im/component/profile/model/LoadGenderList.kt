/*
 * Fetches the gender list from ProfileRepository on the IO dispatcher and passes it to
 * updateGenderListOnMain, which publishes it on the main dispatcher.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileViewModel.loadGenderList() {
    withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            // Returning here skips both the fetch and the update.
            return@withContext
        }
        try {
            val list = ProfileRepository.fetchGenderList()
            updateGenderListOnMain(list)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
