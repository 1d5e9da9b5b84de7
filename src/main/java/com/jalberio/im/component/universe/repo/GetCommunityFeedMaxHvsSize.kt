/*
 * Reads a community's feed maximum size from the native layer and scales it by the file cache's
 * binary base; null means a killed process or a thrown error.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import Peers.CommunityDataType
import Peers.NativeClassHolder

suspend fun getCommunityFeedMaxHvsSize(communityId: Int): Long? {
    if (AppStatusManager.isProcessKilled()) return null
    try {
        return if (AppStatusManager.isAppInvalid()) {
            0L
        } else {
            // The raw native number is multiplied by getBinaryBase(), so a raw 2 with a base of
            // 1024 gives 2048.
            val size = NativeClassHolder.instance.osnCommunityGetNumber(
                communityId,
                CommunityDataType.FEED_MAX_HVS_SIZE
            ) * FileCacheManager.getBinaryBase()
            size
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
    return null
}
