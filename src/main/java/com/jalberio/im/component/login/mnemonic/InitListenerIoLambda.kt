/*
 * Cancels and then stops the view model's migration, and is called on Dispatchers.IO by
 * InitListenerMainLambda. If cancelMigration throws, stopMigrate is skipped and the error is only
 * logged.
 */
package com.jalberio.im.component.login.mnemonic

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

class InitListenerIoLambda(
    private val activity: MnemonicLoginActivity
) {
    fun run() {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            activity.viewModel.cancelMigration()
            activity.viewModel.stopMigrate()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
