/*
 * Uploads a new space avatar from a local file path, loading the image bytes and passing them to
 * the native layer. The native result is only logged, and any exception is logged too.
 */
package com.jalberio.im.component.universe

import Peers.CommunityDataType
import Peers.NativeClassHolder
import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.loadImageBytes

internal suspend fun SpaceInfoActivity.uploadAvatarIo(path: String?) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        // A null or empty path means there is nothing to upload.
        if (path.isNullOrEmpty()) {
            return
        }
        NativeClassHolder.instance.osnCommunitySetData(this.peerId, CommunityDataType.AVATAR, path.loadImageBytes()).apply {
            Logger.d("universe community : avatar upload result[$this]")
        }
    } catch (exp: Exception) {
        exp.printStackTrace()
        Logger.error(exp.message ?: "")
    }
}
