/*
 * Follows or unfollows a community's feed through the native holder, returning null if the process
 * is killed or the call throws, and false if the app is invalid.
 */
package com.jalberio.im.component.universe.repo

import com.jalberio.im.component.utils.AppStatusManager
import logging.Logger
import Peers.NativeClassHolder

internal suspend fun setFeedFollowedIo(
    communityId: Int?,
    follow: Boolean,
): Boolean? {
    if (AppStatusManager.isProcessKilled()) return null

    return try {
        if (AppStatusManager.isAppInvalid()) {
            false
        } else {
            // A null community id gives false without calling native code.
            if (communityId != null) {
                NativeClassHolder.instance.osnFeedSetFollow(communityId, follow)
            } else {
                false
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
        null
    }
}
