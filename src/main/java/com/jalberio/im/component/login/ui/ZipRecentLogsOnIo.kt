/*
 * Zips recent logs through LogExporter for this activity and returns the archive. It returns null
 * when the process is flagged killed or when the export throws, and the exception is logged.
 */
package com.jalberio.im.component.login.ui

import com.jalberio.im.component.utils.AppStatusManager
import logging.Logger
import app.logs.LogExporter
import java.io.File

internal fun LoginNewActivity.zipRecentLogsOnIo(): File? {
  if (AppStatusManager.isProcessKilled()) return null
  try {
    return LogExporter.instance.zipRecentLogs(this@zipRecentLogsOnIo)
  } catch (e: java.lang.Exception) {
    e.printStackTrace()
    Logger.error(e.message ?: "")
  }
  return null
}
