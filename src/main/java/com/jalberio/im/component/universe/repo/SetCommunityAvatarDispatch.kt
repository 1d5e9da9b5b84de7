/*
 * Uploads a community avatar on the IO dispatcher: loadImageBytes turns the image at path into
 * bytes, which are stored under CommunityDataType.AVATAR.
 */
package com.jalberio.im.component.universe.repo

import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.loadImageBytes
import logging.Logger
import Peers.CommunityDataType
import Peers.NativeClassHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setCommunityAvatarDispatch(
    communityId: Int,
    path: String,
): Boolean? = withContext(Dispatchers.IO) {
    if (AppStatusManager.isProcessKilled()) {
        return@withContext null
    }
    return@withContext try {

        if (AppStatusManager.isAppInvalid()) return@withContext false

        // A failure while loading the image or inside the native call is caught below, logged, and
        // reported as null rather than false.
        NativeClassHolder.instance.osnCommunitySetData(
            communityId,
            CommunityDataType.AVATAR,
            path.loadImageBytes()
        )

    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
        null
    }
}
