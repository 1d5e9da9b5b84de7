/*
 * Runs the login flow: hides the keyboard, shows loading and disables the password field while
 * loginRequest runs on the IO dispatcher, then enters the main screen on success or shows the tip
 * on failure.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.setVisibleIf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginNewActivity.loginMain() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        KeyboardUtils.hideKeyboard(this)

        showLoading(45000L)
        password.isEnabled = false

        val isLoginSuccess = withContext(Dispatchers.IO) {
            loginRequest()
        }

        if (isLoginSuccess) {
            enterMainAction()
        } else {
            tip.setVisibleIf(true)
        }

        password.isEnabled = true
        hideLoading()

    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
        password.isEnabled = true
        hideLoading()
        tip.setVisibleIf(true)
    }
}
