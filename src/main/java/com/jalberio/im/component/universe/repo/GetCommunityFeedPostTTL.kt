/*
 * Reads a community's feed post time-to-live from the native layer, giving 0 when the app is
 * invalid and null when the process was killed or the read threw.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import Peers.CommunityDataType
import Peers.NativeClassHolder

suspend fun getCommunityFeedPostTTL(communityId: Int): Long? {
    if (AppStatusManager.isProcessKilled()) return null
    try {
        return if (AppStatusManager.isAppInvalid()) {
            0L
        } else {
            // The number is returned as read, with no scaling.
            val autoEvict = NativeClassHolder.instance.osnCommunityGetNumber(
                communityId,
                CommunityDataType.FEED_POST_TTL
            )
            autoEvict
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
    return null
}
