/*
 * Unbinds a contact from normal mode by logging the peer id and delegating to SettingRepository;
 * nothing is returned to the view model, and errors are only logged.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager

/**
 * 参考 SettingRepository.unbindToNormalMode
 */
internal fun ProfileViewModel.unbindToNormalModeMain(peerId: Int) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        Logger.d("ProfileActivity master mode unbindToNormalMode peerId:${peerId}")
        SettingRepository.unbindToNormalMode(peerId)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
