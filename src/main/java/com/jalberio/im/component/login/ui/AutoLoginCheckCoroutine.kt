/*
 * Runs the repository's auto-login for the activity's selected account on the IO dispatcher and
 * writes the result into a shared Boolean reference for the caller to read later. The constructor
 * flag is only logged.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import unnamed.LoginRepository

class AutoLoginCheckCoroutine(private val loginResult: Ref.BooleanRef,private val activity: LoginNewActivity,private val autoLoginAvailable: Boolean) {
    suspend fun run() = withContext(Dispatchers.IO) {
        // If the process is reported killed, no attempt is made and the reference keeps its prior
        // value.
        if (AppStatusManager.isProcessKilled()) {
            return@withContext
        }

        try {
            loginResult.element = LoginRepository.autoLoginUser(activity.selectedIndex)
            Logger.d("auto login[${activity.selectedIndex}] perform auto login:[${autoLoginAvailable}], result[${loginResult.element}]")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
