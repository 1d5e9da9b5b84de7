/*
 * Runs on the main thread after a migration completes. It hides the loading indicator, finishes
 * the mnemonic screen and opens MainActivity, using the finishing activity as the launch context.
 */
package com.jalberio.im.component.login.mnemonic

import logging.Logger
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.utils.AppStatusManager

class HandleMigrateDoneMainLambda(
    private val activity: MnemonicLoginActivity
) {
    fun run() {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            activity.hideLoading()
            activity.finish()
            MainActivity.startMainWithTab(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
