/*
 * Stores a fetched link in the _link state, skipping the write once the process is reported
 * killed.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

internal fun ProfileViewModel.publishLink(link: String) {
    if(AppStatusManager.isProcessKilled()) return
    try {
        this._link.value = link
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
