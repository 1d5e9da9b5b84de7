/*
 * Sends a community's feed post TTL to the native holder as a number setting, returning null when
 * the process is killed or the call throws, and false when the app is invalid.
 */
package com.jalberio.im.component.universe.repo

import com.jalberio.im.component.utils.AppStatusManager
import logging.Logger
import Peers.CommunityDataType
import Peers.NativeClassHolder

internal suspend fun setCommunityFeedPostTtlIo(
    communityId: Int,
    ttl: Long,
): Boolean? {
    if (AppStatusManager.isProcessKilled()) {
        return null
    }
    return try {
        if (AppStatusManager.isAppInvalid()) {
            false
        } else {
            NativeClassHolder.instance
                .osnCommunitySetNumber(communityId, CommunityDataType.FEED_POST_TTL, ttl)
        }
    } catch (e: Exception) {
        // Exceptions become null rather than false, so callers can tell a thrown call from a
        // native refusal.
        e.printStackTrace()
        Logger.error(e.message ?: "")
        null
    }
}
