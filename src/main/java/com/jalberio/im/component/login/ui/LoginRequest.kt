/*
 * Logs in with the selected user index and the typed password, returning false if the process is
 * killed or the call throws.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.delay
import unnamed.LoginRepository

internal suspend fun LoginNewActivity.loginRequest() : Boolean {
    if (AppStatusManager.isProcessKilled()) {
        return false
    }

    var isSuccess = false
    try {
        // This start time lets a fast failure be padded: a failure after 50ms waits another
        // 1000ms, while one after 300ms returns at once.
        val startTime = System.currentTimeMillis()

        val userIndex = selectedIndex
        val password = password.text.toString()
        isSuccess = LoginRepository.loginUser(userIndex, password)

        // hold 1000ms when a login fails within 200ms
        if (System.currentTimeMillis() - startTime < 200 && !isSuccess) {
            delay(1000L)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }

    return isSuccess
}
