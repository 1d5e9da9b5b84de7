/*
 * Writes the given user entity to the database through SettingRepository, skipping the write once
 * the process is flagged killed and logging instead of throwing on failure.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.db.entity.UserEntity

internal fun ProfileViewModel.updateTtlToDbIo(userEntity: UserEntity) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        SettingRepository.updateUserEntityToDb(userEntity)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
