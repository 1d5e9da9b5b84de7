/*
 * Finishes a migration login on the caller's dispatcher, then switches to Dispatchers.Main so
 * HandleMigrateDoneMainLambda can close the mnemonic screen. It logs the native isLogin state and
 * how long the work took. An exception is only logged and skips the remaining steps, so the screen
 * stays open.
 */
package com.jalberio.im.component.login.mnemonic

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import Peers.NativeClassHolder
import unnamed.LoginRepository

class HandleMigrateDoneLambda(
    private val activity: MnemonicLoginActivity
) {
    suspend fun run(scope: CoroutineScope) {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            val startTime = System.currentTimeMillis()
            Logger.d("handleMigrateState isLogin:" + NativeClassHolder.instance.osnMigrateIsLogin())
            LoginRepository.completeLogin()
            // The time covers the isLogin query and completeLogin; for example, a start of 1000
            // and an end of 1250 logs 250.
            val timeConsume = System.currentTimeMillis() - startTime
            Logger.d("handleMigrateState time consume:$timeConsume")

            // The screen is changed only after completeLogin has returned.
            withContext(Dispatchers.Main) {
                HandleMigrateDoneMainLambda(activity)
                    .run()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
