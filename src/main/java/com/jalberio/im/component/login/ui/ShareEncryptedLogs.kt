/*
 * Zips recent logs on the IO dispatcher behind a loading indicator and passes the zip to the
 * exporter to share from this activity; a null result shows a failure toast instead.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import app.logs.LogExporter
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.toastFailed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginNewActivity.shareEncryptedLogs() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        showLoading()

        val encryptedLog = withContext(Dispatchers.IO) {
            zipRecentLogsOnIo()
        }

        // Hidden before the null check, so neither outcome leaves loading showing.
        hideLoading()
        if (encryptedLog == null) {
            toastFailed()
            return
        }

        LogExporter.instance.shareZip(this, encryptedLog)

    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
