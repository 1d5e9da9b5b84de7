/*
 * Assigns a fetched gender list to _genderList on the main dispatcher; loadGenderList calls it
 * from the IO dispatcher after fetching.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileViewModel.updateGenderListOnMain(list: Array<String>) {
    withContext(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled()) {
            // When skipped, _genderList keeps its previous value.
            return@withContext
        }
        try {
            _genderList.value = list
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
