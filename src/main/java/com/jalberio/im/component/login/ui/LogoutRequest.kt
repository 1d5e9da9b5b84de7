/*
 * Logs the user out through the native holder and logs the result, returning false if the process
 * is killed or the call throws.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import Peers.NativeClassHolder

internal fun logoutRequest() : Boolean {
    if (AppStatusManager.isProcessKilled()) {
        return false
    }

    var isSuccess = false
    try {
        isSuccess = NativeClassHolder.instance.osnUserLogout()
        Logger.d("logout result[${isSuccess}]")

    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }

    return isSuccess
}
