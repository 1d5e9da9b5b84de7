/*
 * Works out the largest amount that can be withdrawn. It takes the balance, subtracts a fee
 * estimated for the full balance, then estimates the fee again for that reduced amount. Both
 * values go to performMaxWithdrawMain on the main thread. The balance comes from availableBalance
 * when it is set, and is fetched only otherwise. Failed calls fall back to "0" or to the first
 * estimate.
 */
package com.jalberio.im.component.beepay.withdraw

import logging.Logger
import app.binding.ActivityBpWithdrawBinding
import app.wallet.api.WalletManager
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getCategoryName
import com.jalberio.im.component.utils.extension.toCategoryKey
import com.jalberio.wallet.model.BpEstiFee
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LoginRepository
import java.math.BigDecimal

internal suspend fun performMaxWithdrawIo(
    activity: BpWithdrawActivity,
    binding: ActivityBpWithdrawBinding,
) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        // A non-empty availableBalance, set by performMaxTransferIo, is used as is, with no new
        // request.
        val preAmount = activity.availableBalance ?: ""
        //从已有的钱包余额 获取钱包余额
        val walletAmount = preAmount.ifEmpty {
            val walletRes = runCatching { WalletManager.UserService.getBalances(LoginRepository.uid) }
            val balanceList = walletRes.getOrNull()
            // 餘額
            val walletAmount = balanceList?.firstOrNull {
                it.token == (activity.category.name.lowercase())
            }?.balance ?: ""

            walletAmount

        }

        // The first estimate is for the full balance; on failure it becomes BpEstiFee("0").
        val fees =
            runCatching {
                WalletManager.TransactionService.getFeeEstimate(
                    category = toCategoryKey(activity.category),
                    amount = walletAmount,
                    recipientEmail = getCategoryName(activity.category)
                )
            }
        //网络费
        val networkFee = fees.getOrNull() ?: BpEstiFee("0")

        //可用余额 >= 网络费
        val realBalance =
            runCatching { if ((BigDecimal(walletAmount).compareTo(BigDecimal(networkFee.total)) >= 0)) BigDecimal(walletAmount).subtract(BigDecimal(networkFee.total)).toPlainString() else "0" }.getOrDefault(
                "0"
            )
        // The second estimate is for the net amount; if it fails, the first estimate is passed
        // instead.
        val feeRes =
            runCatching {
                WalletManager.TransactionService.getFeeEstimate(
                    category = toCategoryKey(activity.category),
                    amount = realBalance,
                    recipientEmail = getCategoryName(activity.category)
                )
            }.getOrNull()

        withContext(Dispatchers.Main) {
            // realMax carries the net amount, while realBalance carries the gross wallet balance.
            activity.performMaxWithdrawMain(
                realMax = realBalance, binding = binding,
                estimate = feeRes ?: networkFee, realBalance = walletAmount
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }

}
