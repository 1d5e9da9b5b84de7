/*
 * Sets a community's numeric FEED_MAX_HVS_SIZE value through the native number setter on the IO
 * dispatcher, passing max through unchanged as a Long.
 */
package com.jalberio.im.component.universe.repo

import com.jalberio.im.component.utils.AppStatusManager
import logging.Logger
import Peers.CommunityDataType
import Peers.NativeClassHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setCommunityFeedMaxHvsSizeDispatch(
    communityId: Int, max: Long
): Boolean? = withContext(Dispatchers.IO) {
    if (AppStatusManager.isProcessKilled()) {
        return@withContext null
    }
    return@withContext try {

        if (AppStatusManager.isAppInvalid()) return@withContext false

        // The native setter's Boolean is returned directly. An exception is logged and turned into
        // null.
        NativeClassHolder.instance.osnCommunitySetNumber(
            communityId, CommunityDataType.FEED_MAX_HVS_SIZE, max
        )
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
        null
    }
}
