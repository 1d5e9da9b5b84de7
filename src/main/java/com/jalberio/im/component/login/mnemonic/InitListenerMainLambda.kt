/*
 * Shows a loading indicator, stops any migration on Dispatchers.IO through InitListenerIoLambda,
 * then hides the indicator and leaves the mnemonic screen.
 */
package com.jalberio.im.component.login.mnemonic

import logging.Logger
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitListenerMainLambda(
    private val activity: MnemonicLoginActivity
) {
    suspend fun run(scope: CoroutineScope) {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            activity.showLoading()
            // withContext suspends until both migration calls return, or fail inside
            // InitListenerIoLambda's own catch, before the indicator is hidden.
            withContext(Dispatchers.IO) {
                InitListenerIoLambda(activity)
                    .run()
            }
            activity.hideLoading()
            // A screen opened from account switching goes to LoginNewActivity; otherwise the back
            // press is handled as usual.
            if(!activity.fromSwitchAccount) {
                activity.onBackPressed()
            } else {
                LoginNewActivity.start(activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
