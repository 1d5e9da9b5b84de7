/*
 * Reads a community's name bytes from the native layer as text; null means a killed process or a
 * thrown error, while an invalid app or absent data gives an empty string.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import Peers.CommunityDataType
import Peers.NativeClassHolder

suspend fun getCommunityName(communityId: Int): String? {
    if (AppStatusManager.isProcessKilled()) return null
    try {
        return if (AppStatusManager.isAppInvalid()) {
            ""
        } else {
            NativeClassHolder.instance.osnCommunityGetData(communityId, CommunityDataType.NAME)?.bytesToString() ?: ""
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
    return null
}
