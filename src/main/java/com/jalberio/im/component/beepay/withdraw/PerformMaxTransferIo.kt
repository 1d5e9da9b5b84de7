/*
 * Reads the user's wallet balance for the activity's category off the main thread, then on the
 * main thread either fills the withdraw form with that whole balance as the amount or clears the
 * amount when it is below the minimum. The balance is looked up by token, normalised with
 * BigDecimal, and stored in availableBalance, so performMaxWithdrawIo can reuse it later.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import app.binding.ActivityBpWithdrawBinding
import app.res2.StringResourceIds
import app.wallet.api.WalletManager
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isBelowMinimumAmount
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LoginRepository
import java.math.BigDecimal

internal suspend fun performMaxTransferIo(activity: BpWithdrawActivity, binding: ActivityBpWithdrawBinding) {
    // The killed-process check runs again at the start of the main-thread block, since the state
    // can change while the balance request is in flight.
    if (AppStatusManager.isProcessKilled()) return
    try {
        val walletRes = runCatching { WalletManager.UserService.getBalances(LoginRepository.uid) }
        val balanceList =
            walletRes.getOrNull()
        // Matches the balance whose token equals the lowercase category name; a failed request or
        // no match leaves realBalance empty.
        val realBalance = balanceList?.firstOrNull {
            it.token == (activity.category.name.lowercase())
        }?.balance ?: ""

        // Normalises to plain notation, for example "1E+3" becomes "1000"; an empty or unparseable
        // balance becomes "0".
        val preAmount = runCatching {
            BigDecimal(realBalance).toPlainString()
        }.getOrDefault("0")

        withContext(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled())  return@withContext
            try {
                activity.hideLoading()
                //如果 最大额 小于余额转账最小值
                if (isBelowMinimumAmount(
                        activity.category, preAmount,
                        strict = true
                    )
                ) {
                    if(binding.amountError.isVisible())binding.amountError.setInvisibleOrVisible(true)
                    binding.networkFee.text = activity.getString(StringResourceIds.FREE)
                    binding.total.text = "-"

                    activity.setAmountText("")
                    binding.editAmount.clearFocus()
                } else {

                    // Caching the raw balance lets performMaxWithdrawIo skip its own balance
                    // request.
                    activity.availableBalance = realBalance
                    binding.balance.text = if (realBalance.isEmpty()) "--"
                    else realBalance + " " + activity.category.name

                    activity.setAmountText(preAmount)
                    // Moves the cursor to the end of the amount just inserted.
                    binding.editAmount.setSelection(binding.editAmount.text.length)
                    binding.networkFee.text = activity.getString(StringResourceIds.FREE)
                    // Total is re-parsed from the edit text, not from preAmount; non-numeric text
                    // falls back to "0 " plus the category name.
                    binding.total.text = runCatching {
                        "${
                            BigDecimal(binding.editAmount.text.toString()).toPlainString()
                        } ${activity.category.name}"
                    }.getOrDefault("0 ${activity.category.name}")
                }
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
