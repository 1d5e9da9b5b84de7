/*
 * Replaces the greeting detail list state with the given list unless the process is reported
 * killed; write errors are only logged.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

internal fun ProfileViewModel.setGreetingDetailList(list: List<Any>) {
    if(AppStatusManager.isProcessKilled()) return
    try {
        this._greetingDetailList.value = list
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
