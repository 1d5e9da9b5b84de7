/*
 * Reads the current text of an EditText, encodes it as UTF-8 bytes and stores it as a community's
 * name through the native holder. The result is null if the process is killed or the call throws,
 * false if the app is invalid, and otherwise the native call's answer.
 */
package com.jalberio.im.component.universe.repo

import android.widget.EditText
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import logging.Logger
import Peers.CommunityDataType
import Peers.NativeClassHolder

internal suspend fun setCommunityNameIo(
    communityId: Int,
    nameEdit: EditText,
): Boolean? {
    if (AppStatusManager.isProcessKilled()) {
        return null
    }
    return try {
        if (AppStatusManager.isAppInvalid()) {
            false
        } else {
            // The text is taken from the view when this line runs, so later edits in the field are
            // not sent.
            val bytes = stringToUtf8Bytes(nameEdit.text.toString())
            NativeClassHolder.instance.osnCommunitySetData(communityId, CommunityDataType.NAME, bytes)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
        null
    }
}
