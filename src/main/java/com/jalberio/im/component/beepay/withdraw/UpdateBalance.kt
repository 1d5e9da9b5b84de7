/*
 * Looks up the cached deposit address and fetches the wallet balances for the logged-in user, then
 * passes the balances to updateBalanceUi on the main thread.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import app.wallet.api.WalletManager
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.getCachedDepositAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LoginRepository

internal suspend fun BpWithdrawActivity.updateBalance() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val address = getCachedDepositAddress(LoginRepository.uid)
        // Only BTC uses the btc address; every other category takes the eth address, and a missing
        // one becomes an empty string.
        val addr = if (category == BeepayCategory.BTC) {
            address.btc ?: ""
        } else {
            address.eth ?: ""
        }
        depositAddress = addr
        val balances =
            runCatching {
                WalletManager.UserService.getBalances(LoginRepository.uid)
            }.getOrNull()
        withContext(Dispatchers.Main) {
            updateBalanceUi(balances)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
