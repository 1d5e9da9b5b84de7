/*
 * Assigns a profile, possibly null, to _profile on the main dispatcher; loadProfile calls it after
 * fetching and filling in the display names.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileViewModel.updateProfileOnMain(profileData: ProfileData?) {
    withContext(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled()) {
            // When skipped, _profile keeps its previous value.
            return@withContext
        }
        try {
            _profile.value = profileData
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
