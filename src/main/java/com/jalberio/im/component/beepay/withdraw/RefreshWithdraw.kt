/*
 * Reloads the balance and recomputes the screen's figures for the amount already typed, behind a
 * loading indicator.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

internal suspend fun BpWithdrawActivity.refreshWithdraw() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        showLoading(15 * 1000)
        updateBalance()
        val amt = binding.editAmount.text.toString()
        if (!binding.editAmount.text.isNullOrEmpty()) {
            setAmountText(amt)
        }
        // Outside transfer mode the whole withdraw UI is updated; in transfer mode only the total
        // is recomputed, without a fee.
        if (mode != fromTransfer) {
            updateUiWithdraw(amt)
        } else {
            updateTotalWithoutFee(amt)
        }
        hideLoading()
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
