/*
 * Fetches one profile by peerId on the IO dispatcher, fills blank display fields through
 * ProfileRepository lookups, and publishes the result through updateProfileOnMain on the main
 * dispatcher.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileViewModel.loadProfile(peerId: Int) {
    withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext
        }
        try {
            val data = ProfileRepository.fetchProfile(peerId)
            // A null result skips the lookups but still reaches updateProfileOnMain, so the
            // published profile becomes null.
            if (data != null) {
                // Fill in the readable gender and location names when the server left them empty
                if (data.genderLocal.isNullOrEmpty()) {
                    data.genderLocal = ProfileRepository.getGenderById(data.gender)
                }
                if (data.locationLocal.isNullOrEmpty()) {
                    data.locationLocal = ProfileRepository.getLocationById(data.location)
                }
            }
            updateProfileOnMain(data)
        } catch (e: Exception) {
            e.printStackTrace()
            // When the fetch or a lookup throws, nothing is published and the previous profile
            // value stays.
            Logger.error(e.message ?: "")
        }
    }
}
