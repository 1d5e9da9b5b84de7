/*
 * Shows the loading dialog unless the process is marked killed; a null dialog is skipped and
 * exceptions from show are logged.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.utils.AppStatusManager

suspend fun showExploreLoading(progress: FullScreenLoadingDialog?) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        progress?.show()
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
