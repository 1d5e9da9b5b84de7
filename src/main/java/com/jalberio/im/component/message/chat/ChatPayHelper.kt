/*
 * Gathers what a payment to the current chat contact needs and opens the matching dialog.
 * performPay runs on the main thread in the activity's lifecycle scope. It shows a loading
 * indicator, then fetches the contact's cached deposit address and the logged-in user's balances
 * on the IO dispatcher. It then hides the indicator and, back on the main thread, opens either the
 * transfer dialog or the remind-contact dialog. The lifecycle observer callback does nothing.
 */
package com.jalberio.im.component.message.chat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.beepay.dialog.BpRemindContactDialog
import com.jalberio.im.component.beepay.dialog.BpTransferDialog
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getCachedDepositAddress
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.resolveDefaultCategory
import com.jalberio.im.component.utils.extension.showDialog
import com.jalberio.wallet.model.BpBalance
import com.jalberio.wallet.model.BpDepoAddr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.logError
import unnamed.LoginRepository
import app.wallet.api.WalletManager

class ChatPayHelper(val activity: ChatActivity) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Lifecycle events need no handling here.
    }

    /**
     * Returns the launched Job. Errors in the outer block, such as during dialog creation, are
     * only printed and logged.
     */
    fun performPay() = activity.lifecycleScope.launch(Dispatchers.Main) {
        if(AppStatusManager.isProcessKilled()) return@launch
        var targetAddress = BpDepoAddr()
        var myBalances: List<BpBalance>? = null
        var fetchFailed = false
        try {
            activity.showLoading(30000)
            withContext(Dispatchers.IO) {
                // An early return here leaves fetchFailed false, so the flow continues with the
                // default BpDepoAddr and null balances.
                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    // A missing contact or uid is looked up as an empty string rather than
                    // skipped.
                    targetAddress = getCachedDepositAddress(activity.contact?.uid?:"")
                    // If this call throws after the address lookup succeeded, myBalances stays
                    // null and no dialog is opened.
                    myBalances = WalletManager.UserService.getBalances(LoginRepository.uid)
                } catch(e: Exception) {
                    fetchFailed = true
                    e.printStackTrace()
                    logError(e.message?:"")
                }
            }
            activity.hideLoading()
            // Any failure in the inner block has already been logged, so the flow ends silently
            // once the loading indicator is hidden.
            if (fetchFailed) return@launch
            // Both the eth and the btc address must be non-empty to open the transfer dialog. If
            // either is missing, the remind-contact dialog is shown.
            if (!targetAddress.eth.isNullOrEmpty() && !targetAddress.btc.isNullOrEmpty()) {
                showDialog(BpTransferDialog(activity.peerId, "", false, getContactDisplayName(activity.contact), myBalances.resolveDefaultCategory(), myBalances), activity.fm)
            } else showDialog(BpRemindContactDialog(activity.peerId), activity.fm)
        } catch(e: Exception) {
            e.printStackTrace()
            logError(e.message?:"")
        }
    }

}
