/*
 * Fills the withdraw screen with a computed maximum amount once its fee estimate is known. When
 * that maximum is below the category's minimum, the amount and total are cleared and a toast
 * reports an insufficient amount. Otherwise the given balance is stored and shown, the amount
 * field gets the maximum and the estimate is refreshed. The loading indicator is hidden first, and
 * exceptions are logged instead of thrown.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import app.binding.ActivityBpWithdrawBinding
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isBelowMinimumAmount
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.wallet.model.BpEstiFee

internal fun BpWithdrawActivity.performMaxWithdrawMain(
    realMax: String,
    binding: ActivityBpWithdrawBinding,
    estimate: BpEstiFee,
    realBalance: String
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        hideLoading()
        // A withdrawal is checked with the non-strict minimum, as the amount field checks it.
        if (isBelowMinimumAmount(
                category,
                realMax,
                false
            )
        ) {
            if (binding.amountError.isVisible()) {
                binding.amountError.setInvisibleOrVisible(true)
            }
            updateNetworkFee(estimate)
            binding.total.setText("-")
            setAmountText("")
            binding.editAmount.clearFocus()
            showToast(StringResourceIds.INSUFFICIENT_AMOUNT)
            return
        }
        availableBalance = realBalance
        // An empty balance shows as "--"; otherwise the category name follows, so "0.5" for BTC
        // reads "0.5 BTC".
        binding.balance.setText(if (realBalance.isEmpty()) "--" else "$realBalance ${category.name}")
        setAmountText(realMax)
        // Moves the cursor to the end of the amount just written.
        binding.editAmount.setSelection(binding.editAmount.text.length)
        refreshEstimate(estimate)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
