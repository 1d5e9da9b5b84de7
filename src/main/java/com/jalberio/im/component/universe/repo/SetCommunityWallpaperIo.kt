/*
 * Loads a whole file from the given path into memory and sends its bytes as a community's
 * wallpaper through the native holder. Null means a killed process or a failure, and false means
 * an invalid app.
 */
package com.jalberio.im.component.universe.repo

import com.jalberio.im.component.utils.AppStatusManager
import java.io.File
import logging.Logger
import Peers.CommunityDataType
import Peers.NativeClassHolder

internal suspend fun setCommunityWallpaperIo(
    path: String,
    communityId: Int,
): Boolean? {
    if (AppStatusManager.isProcessKilled()) return null

    return try {
        if (AppStatusManager.isAppInvalid()) {
            false
        } else {
            val file = File(path)
            // A missing or unreadable path throws here and yields null, not false.
            val bytes = file.readBytes()
            NativeClassHolder.instance.osnCommunitySetData(communityId, CommunityDataType.WALLPAPER, bytes)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
        null
    }
}
