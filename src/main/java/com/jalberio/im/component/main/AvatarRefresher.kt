/*
 * Runs as a MainActivity extension to reach profileViewModel, does nothing once the process is
 * marked killed, and logs exceptions instead of throwing them.
 */
package com.jalberio.im.component.main

import Peers.AppConstants
import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.loadSelfAvatarBytes

/**
 * 读取自身头像字节数组；存在则经视图模型写盘。
 */
suspend fun MainActivity.refreshSelfAvatar(){
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val profileId = AppConstants.PROFILE_ID
        val avatar = loadSelfAvatarBytes(profileId)
        // The !! below assumes this check is false for a null array.
        if (avatar.hasNonNullBytes()) {
            profileViewModel.saveAvatarToFile(avatar!!)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
