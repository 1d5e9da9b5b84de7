/*
 * Looks up a profile by link, fills in missing gender and location text from their ids, then
 * publishes the result, which may be null, on the main dispatcher.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProfileViewModel.loadProfileByLink(link: String) {
    if(AppStatusManager.isProcessKilled()) return
    try {
        val profileData = ProfileRepository.fetchProfileByLink(link)

        profileData?.apply {
            // Only empty local values are filled, so text the repository already supplied is kept.
            if (genderLocal.isNullOrEmpty()) {
                genderLocal = ProfileRepository.getGenderById(gender)
            }
            if (locationLocal.isNullOrEmpty()) {
                locationLocal = ProfileRepository.getLocationById(location)
            }
        }

        withContext(Dispatchers.Main) { publishProfileByLink(profileData) }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
