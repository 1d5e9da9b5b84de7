/*
 * Writes a non-null user entity into _userEntity; null is ignored, so the previous value stays.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.db.entity.UserEntity

internal fun ProfileViewModel.publishUserEntity(entity: UserEntity?) {
    // Nothing is written once the process is reported killed.
    if(AppStatusManager.isProcessKilled()) return
    try {
        entity?.let {
            this._userEntity.value = entity
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
