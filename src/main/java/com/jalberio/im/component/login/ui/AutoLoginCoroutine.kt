/*
 * Performs a full auto-login for the activity's selected account. It hides the tip and keyboard,
 * shows a loading indicator and tries the login on the IO dispatcher. On failure it shows an
 * expired-password toast and resets the UI. On success it stores the self uid, posts an
 * account-switch event and enters the main screen. UI steps run on the caller's context, and
 * repository work moves to IO.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.res2.StringResourceIds
import Peers.AppConstants
import unnamed.LoginRepository

class AutoLoginCoroutine(private val activity: LoginNewActivity) {
    suspend fun run() {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            val tipView = activity.tip
            tipView.setVisibleIf(false)

            KeyboardUtils.hideKeyboard(activity)
            // The indicator gets 45000 ms. Only the failure path hides it here.
            activity.showLoading(45000L)

            var result = false
            var start = System.currentTimeMillis()
            // Availability is read before the attempt but checked only afterward, so autoLoginUser
            // still runs when it is false.
            val autoLoginAvailable: Boolean = LoginRepository.isAutoLoginAvailable(activity.selectedIndex)
            Logger.d("auto login[${activity.selectedIndex}] perform auto login:[${autoLoginAvailable}]")

            withContext(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) {
                    return@withContext
                }

                try {
                    result = LoginRepository.autoLoginUser(activity.selectedIndex)
                    Logger.d("auto login[${activity.selectedIndex}] perform auto login:[${autoLoginAvailable}], result[${result}]")


                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.f(e.message ?: "")

                }
            }

            // Either condition ends the flow. For example, available=true with result=false fails,
            // which also happens when the IO block threw or returned early, since result stays
            // false.
            if (!autoLoginAvailable || !result) {
                activity.hideLoading()
                showToast(StringResourceIds.PASSWORD_HAS_EXPIRED_TOAST)
                activity.resetLoginUiAction()
                return
            }

            withContext(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) {
                    return@withContext
                }

                try {
                    if (result) {
                        // If the system contact is missing, the uid becomes an empty string
                        // instead of null.
                        val selfUid = ConnectionRepository.fetchContactInfo(AppConstants.SYSTEM_CONTACT_ID)?.uid ?: ""
                        LoginRepository.uid = selfUid
                        LiveEventBus.get("event_switch_account", Boolean::class.javaObjectType)
                            .postDelay(true, 0L)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.f(e.message ?: "")
                }
            }

            activity.enterMainAction()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
