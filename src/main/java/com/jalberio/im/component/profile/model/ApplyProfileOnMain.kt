/*
 * Stores a profile into the view model's private profile holder; it skips the update once the
 * process is flagged killed and logs any failure instead of throwing.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.utils.AppStatusManager

internal fun ProfileViewModel.applyProfileOnMain(rawProfile: ProfileData) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        this._profile.value = rawProfile
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
