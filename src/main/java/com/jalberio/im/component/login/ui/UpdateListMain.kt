/*
 * Does nothing if the process is flagged killed; otherwise it cleans up stored users and counts
 * them. A default launch with no users passes its intent to onboarding and finishes.
 * Switch-account launches with any count, and default launches with users, update the list with
 * the count, and lastIndex is then reset to -1. Exceptions are printed and logged rather than
 * rethrown.
 */
package com.jalberio.im.component.login.ui

import com.jalberio.im.component.login.web3.BoardingActivity
import com.jalberio.im.component.utils.AppStatusManager
import logging.Logger
import unnamed.LoginRepository

internal suspend fun LoginNewActivity.updateListMain() {
  if (AppStatusManager.isProcessKilled()) return
  try {
    val count = LoginRepository.cleanupAndGetUserCount()
    when (getFrom()) {
      LoginNewActivity.defaultFrom -> {
        if (count == 0) {
          BoardingActivity.launcher.start(
            this@updateListMain,
            intent
          )
          finish()
        } else {
          updateListInternalAction(count)
        }
      }

      LoginNewActivity.switchAccountFrom -> updateListInternalAction(count)
    }
    lastIndex = -1
  } catch (e: java.lang.Exception) {
    e.printStackTrace()
    Logger.error(e.message ?: "")
  }
}
