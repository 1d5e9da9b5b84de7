/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message first resets the reboot state.
 * For data payloads it skips handling while MainActivity is in front or BootActivity is running.
 * Otherwise it starts a coroutine on the app scope that initializes the app, auto-logs in, parses
 * the push payload and fires a local notification. New tokens are only logged.
 */
package com.jalberio.im.component.notification

import logging.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.application.WmAppDesoInitHelper
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.LoginRepository

class WmFirebaseMessagingService : FirebaseMessagingService() {

    companion object {}

    override fun onNewToken(token: String) {
        Logger.d("init fcm service onNewToken Refreshed token: <redacted>")
        sendRegistrationToServer(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.d("init fcm service onMessageReceived From: ${remoteMessage.from}")
        // This runs for every message, before any payload check.
        clearRebootState()

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Logger.d("init fcm service onMessageReceived Message data payload: ${remoteMessage.data}")
            handleNow(remoteMessage.data)
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Logger.d("init fcm service onMessageReceived Message Notification Body: ${it.body}")
        }
    }

    fun handleNow(data: MutableMap<String, String>) {
        Logger.d("init fcm service handleNow received data:$data")

        // While the main UI is showing it is assumed to receive messages itself, so no push
        // notification is built.
        if (MainActivity.isInFront()) {
            Logger.d("init fcm service handleNow abort cause main is active")
            return
        }

        if (BootActivity.isRunning) {
            Logger.d("init fcm service handleNow abort cause boot is running")
            return
        }

        // The work moves to appScope on Dispatchers.Default, away from the FCM callback thread.
        WmApp.appScope.launch(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                WmAppDesoInitHelper.init()

                // If initialization succeeded and the app is in the foreground, no notification is
                // shown.
                if (WmApp.isDesoInitialized && !AppStatusManager.isInBackground) {
                    return@launch
                }

                LoginRepository.autoLogin()

                // When a message carries both keys, only wm_base64 is used; wm is read only when
                // wm_base64 is absent.
                if (data["wm_base64"] != null) {
                    val pushData = MessageRepository.parsePushDataBase64(data["wm_base64"]!!)
                    NotificationHelper.fireFcmPush(pushData)
                } else
                    if (data["wm"] != null) {
                        val pushData = MessageRepository.parsePushData(data["wm"]!!)
                        NotificationHelper.fireFcmPush(pushData)
                    }

                Logger.d("init fcm service handleNow Short lived task is done.")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }

    fun clearRebootState() {
        // This sets processId to 1 and clears the reboot-running flag so later code does not treat
        // the process as rebooting.
        AppStatusManager.processId = 1
        BaseActivity.setRebootRunning(false)
    }

    fun sendRegistrationToServer(token: String) {
        Logger.d("init fcm service sendRegistrationToServer sendRegistrationTokenToServer(<redacted>)")
    }
}
