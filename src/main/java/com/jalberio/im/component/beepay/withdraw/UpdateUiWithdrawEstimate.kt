/*
 * Recomputes the withdraw fee estimate for a typed amount and passes it to
 * activity.refreshEstimate. It passes null when the amount is empty, ends with a dot, or is at
 * least availableBalance.
 */
package com.jalberio.im.component.beepay.withdraw

import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getCategoryName
import com.jalberio.im.component.utils.extension.toCategoryKey
import com.jalberio.wallet.model.BpEstiFee
import logging.Logger
import app.wallet.api.WalletManager
import java.math.BigDecimal

fun updateUiWithdrawEstimate(activity: BpWithdrawActivity, money: String) {
    // Nothing is estimated or refreshed once the process is reported as killed.
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        Logger.d("updateEstimate before in flow, money=$money")
        try {
            val bpMaxWithdraw = activity.availableBalance
            // With balance "10", money "10" compares as 0, so the estimate is cleared. A null
            // balance counts as "0", so every non-negative amount is rejected. A non-numeric
            // amount throws in BigDecimal, and the catch below lets the estimate go ahead.
            if (money.isEmpty()
                || money.endsWith(".")
                || BigDecimal(money)
                    .compareTo(BigDecimal(bpMaxWithdraw ?: "0")) >= 0
            ) {
                Logger.d("updateEstimate before not valid, money=$money")
                activity.refreshEstimate(null)
                return
            }
        } catch (e: Throwable) {
            // 校验出错时仍按有效金额继续估算
        }

        Logger.d("updateEstimate before valid, money=$money")
        val feeEstimate: BpEstiFee? = try {
            // Any failure from the fee service becomes a null estimate instead of an error.
            WalletManager.TransactionService.getFeeEstimate(
                toCategoryKey(activity.category),
                money,
                getCategoryName(activity.category),
            )
        } catch (e: Throwable) {
            null
        }
        activity.refreshEstimate(feeEstimate)
    } catch (e: Exception) {
        // Exceptions thrown by refreshEstimate or the logging calls end up here and are only
        // logged.
        e.printStackTrace()
        Logger.e(e.message ?: "")
    }
}
