/*
 * Shows the balance for the current category and applies any pending address or amount to the form
 * fields.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.wallet.model.BpBalance
import java.util.Locale

internal fun BpWithdrawActivity.updateBalanceUi(balances: List<BpBalance>?) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        records = balances
        // Tokens are matched in lowercase with Locale.ROOT, so category BTC matches token "btc"
        // under any device locale; no match leaves the balance empty.
        val balance = balances?.find { it.token == category.name.lowercase(Locale.ROOT) }
        availableBalance = balance?.balance ?: ""
        binding.balance.setText(if (availableBalance.isNullOrEmpty()) "--" else "$availableBalance ${category.name}")
        if (walletAddress.isNotEmpty()) {
            binding.editAddress.setText(walletAddress)
            // Pending values are cleared after use, so a later call does not write them over the
            // fields again.
            walletAddress = ""
        }
        if (walletAmount.isNotEmpty()) {
            binding.editAmount.setText(walletAmount)
            walletAmount = ""
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
