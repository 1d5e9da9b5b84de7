/*
 * Completes a successful auto-login on the IO dispatcher. When the shared Boolean reference holds
 * true, it stores the system contact's uid as the current uid and posts an account-switch event
 * with no delay.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import Peers.AppConstants
import unnamed.LoginRepository

class AutoLoginEnterCoroutine( private val loginResult: Ref.BooleanRef) {
    suspend fun run() = withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext
        }

        try {
            // A false value is a no-op; a check that threw or was skipped may leave it false.
            if (loginResult.element) {
                val selfUid = ConnectionRepository.fetchContactInfo(AppConstants.SYSTEM_CONTACT_ID)?.uid ?: ""
                LoginRepository.uid = selfUid
                LiveEventBus.get("event_switch_account", Boolean::class.javaObjectType).postDelay(true, 0L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
