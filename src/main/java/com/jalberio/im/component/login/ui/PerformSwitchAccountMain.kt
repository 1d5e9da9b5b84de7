/*
 * Logs out on the IO dispatcher behind a loading indicator. On success it runs the caller's
 * action, posts a logout event and logs the elapsed time; on failure it shows a failure toast and
 * stops.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.toastFailed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginNewActivity.performSwitchAccountMain(action: () -> Unit) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        showLoading()
        val startTime = System.currentTimeMillis()

        val logoutResult = withContext(Dispatchers.IO) {
            logoutRequest()
        }

        // Loading is hidden before the result check, so both the failure return and the success
        // path leave it hidden.
        hideLoading()
        if (!logoutResult) {
            toastFailed()
            return
        }

        action.invoke()

        // post a user logout event
        LiveEventBus.get("osne_event_user_logout", Boolean::class.java).postDelay(true, 0)

        val lastTime = System.currentTimeMillis() - startTime
        Logger.d("logout time consuming:[${lastTime}ms]")

    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
