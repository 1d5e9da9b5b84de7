/*
 * Shows a loading indicator with a 15000 argument, refreshes the submit state and hides the
 * indicator. Errors are logged.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

internal suspend fun BpWithdrawActivity.loadFirstSight() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        showLoading(15000)
        updateSubmitState()
        hideLoading()
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
