/*
 * Publishes a contact's normal-mode binding flag to the view model, forcing it on for negative
 * peer ids and logging the value it publishes.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

internal fun ProfileViewModel.publishContactBindToNormalMode(peerId: Int, result: Boolean) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        // Example: peerId -3 with result false publishes true, while peerId 7 with result false
        // publishes false.
        val isContactBindToNormalMode = if (peerId < 0) true else result
        val logMsg = "ProfileActivity master mode isContactBindToNormalMode peerId:$peerId, result:$isContactBindToNormalMode"
        Logger.d(logMsg)

        this._isContactBindToNormalMode.value = isContactBindToNormalMode
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
