/*
 * Sets the view model's download result to true; saveAvatarToFileIo calls it on the main
 * dispatcher after the avatar is saved.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

internal fun ProfileViewModel.publishDownloadResult() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        this._downloadResult.value = true
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
