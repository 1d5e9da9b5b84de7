/*
 * Reads a contact's normal-mode binding flag from SettingRepository on the caller's coroutine
 * context, then passes it to publishContactBindToNormalMode on the main dispatcher.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileViewModel.contactBindToNormalModeIo(peerId: Int) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        val result = SettingRepository.isContactBindToNormalMode(peerId)

        // Only the publish step moves to Main, and an exception from the read skips publishing
        // entirely.
        withContext(Dispatchers.Main) {
            publishContactBindToNormalMode(peerId, result)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
