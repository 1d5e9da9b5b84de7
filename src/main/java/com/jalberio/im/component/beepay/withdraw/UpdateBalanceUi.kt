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
        showBalances(balances)
        // Locale.ROOT keeps the match independent of device locale, so "BTC" becomes "btc".
        val balance = balances?.find { it.token == category.name.lowercase(Locale.ROOT) }
        // A null list or no matching token saves "", which shows as "--".
        saveBalance(balance?.balance ?: "")
        binding.balance.setText(if (balanceText.isNullOrEmpty()) "--" else "$balanceText ${category.name}")
        // Pending values are applied once and then cleared, so later calls leave the fields alone.
        if (pendingAddress.isNotEmpty()) {
            binding.editAddress.setText(pendingAddress)
            pendingAddress = ""
        }
        if (pendingAmount.isNotEmpty()) {
            binding.editAmount.setText(pendingAmount)
            pendingAmount = ""
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
