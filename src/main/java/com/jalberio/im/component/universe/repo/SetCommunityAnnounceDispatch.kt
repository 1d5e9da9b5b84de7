/*
 * Writes a community's announcement on the IO dispatcher, taking the text from an EditText and
 * passing it as UTF-8 bytes to the native community data setter.
 */
package com.jalberio.im.component.universe.repo

import android.widget.EditText
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import logging.Logger
import Peers.CommunityDataType
import Peers.NativeClassHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setCommunityAnnounceDispatch(
    communityId: Int,
    editText: EditText,
): Boolean? = withContext(Dispatchers.IO) {
    if (AppStatusManager.isProcessKilled()) {
        return@withContext null
    }
    // The native call's value is returned unchanged. Null means the process was killed or the call
    // threw, and false means the app was invalid.
    return@withContext try {

        if (AppStatusManager.isAppInvalid()) return@withContext false

        NativeClassHolder.instance.osnCommunitySetData(
            communityId,
            CommunityDataType.ANNOUNCE,
            editText.text.toString().stringToUtf8Bytes()
        )

    } catch (e: Exception) {

        e.printStackTrace()
        Logger.error(e.message ?: "")
        null

    }
}
