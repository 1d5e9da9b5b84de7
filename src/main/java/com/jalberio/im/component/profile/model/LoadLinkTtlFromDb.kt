/*
 * Reads the current user entity from the database through SettingRepository and publishes it on
 * the main dispatcher. publishUserEntity drops null, so a missing row leaves the previous value.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProfileViewModel.loadLinkTtlFromDb(){
    if(AppStatusManager.isProcessKilled()) return
    try {
        //从数据库获取
        val entity = SettingRepository.getCurrentUserEntityInDb()
        withContext(Dispatchers.Main) {
            publishUserEntity(entity)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
