/*
 * Reads a community's description bytes from the native layer as text; null means the process was
 * killed or the read threw.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import Peers.CommunityDataType
import Peers.NativeClassHolder

suspend fun getCommunityDesc(communityId: Int?): String? {
    if (AppStatusManager.isProcessKilled()) return null
    try {
        return if (AppStatusManager.isAppInvalid()) {
            ""
        } else {
            // A null id and null data both give an empty string, not null.
            communityId?.let {
                NativeClassHolder.instance.osnCommunityGetData(communityId, CommunityDataType.DESC)
            }?.bytesToString() ?: ""
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
    return null
}
