/*
 * Checks who owns a typed wallet address and warns the user on the main thread when it matters.
 * The owner lookup runs on the caller's dispatcher, and the code switches to Dispatchers.Main only
 * to show a dialog. If the address belongs to the current user, an own-address prompt appears and
 * the greeting lookup is skipped. If it belongs to another user with a non-empty greeting, a
 * greeting prompt appears instead. Failures are logged and never rethrown.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.dialog.BpWithdrawPromptDialog
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getCachedUserByAddress
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the owner of [walletAddress] and, on the main thread, warns the user
 * when the address is their own or belongs to a user with a greeting.
 */
internal suspend fun BpWithdrawActivity.checkAddressInRemoteWithdrawIo(walletAddress: String) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        isCheckingRemoteAddr = true
        val uid = getCachedUserByAddress(walletAddress)
        if (RelationUtils.isCurrentUser(uid)) {
            withContext(Dispatchers.Main) {
                // Checked again because the process may be killed during the lookup and the switch
                // to the main thread.
                if (AppStatusManager.isProcessKilled()) {
                    return@withContext
                }
                try {
                    // Choosing NO clears the address field through ClearInputAction. YES has no
                    // action, so it only closes the dialog.
                    WmAlertDialog.showOnce(fm,
                        getString(StringResourceIds.WITHDRAW_OWN_ADDRESS_PROMPT),
                        leftText = getString(StringResourceIds.NO),
                        leftAction = ClearInputAction(this@checkAddressInRemoteWithdrawIo),
                        rightText = getString(StringResourceIds.YES))
                    // These flags are set only if the dialog call returns without throwing.
                    onInputAddressOwnEvent = true
                    addressChecked = false
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
            // Stops here so the user's own address never reaches the greeting lookup.
            return
        }
        val greeting = ProfileRepository.getGreetingByUid(uid)?.greeting
        Logger.debug("address check success. uid[${uid}] greeting[${greeting}]")
        // A null or empty greeting means no prompt.
        if (RelationUtils.isCurrentUser(uid) || greeting.isNullOrEmpty()) {
            return
        }
        withContext(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@withContext
            }
            try {
                BpWithdrawPromptDialog(greeting, uid).show(fm)
                // addressChecked is reset only after the prompt has been shown.
                addressChecked = false
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
