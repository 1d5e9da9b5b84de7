/*
 * Shows the user's BTC, ETH, USDC and USDT balances, with a breathing placeholder animation while
 * loading and a network view offering reload. loadBalances resets the amounts, starts the
 * animations and fetches on the IO dispatcher. It first needs a deposit address and then asks for
 * balances. Every outcome goes through updateData, which stores the list and posts the view
 * changes to the UI thread, where the updating flag is cleared.
 */
package com.jalberio.im.component.beepay.view

import logging.Logger
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.BeepayBalanceBinding
import app.wallet.api.WalletManager
import com.jalberio.im.component.beepay.detail.BpBalanceDetailActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.parseCategory
import com.jalberio.im.component.utils.extension.BreatheAnimationUtils
import com.jalberio.im.component.utils.extension.bindGroupClick
import com.jalberio.im.component.utils.extension.isViewVisible
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.wallet.model.BpBalance
import com.jalberio.wallet.model.BpDepoAddr
import constraint.SkinCompatConstraintLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.LoginRepository

class CusBpBalanceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SkinCompatConstraintLayout(context, attrs) {

    /**
     * Inflated with this view as parent, so the groups, amount texts, bones and network view all
     * live inside it.
     */
    var binding: BeepayBalanceBinding
    var data: List<BpBalance>? = null
        private set
    /**
     * Guards against overlapping loads: it is set when a fetch starts and cleared only in
     * updateData's posted block or by setRefresh.
     */
    private var updating = false

    init {
        binding = BeepayBalanceBinding.inflate(LayoutInflater.from(context), this)
        setInvisibleOrVisible(binding.btcAmount, true)
        setInvisibleOrVisible(binding.ethAmount, true)
        setInvisibleOrVisible(binding.usdcAmount, true)
        setInvisibleOrVisible(binding.usdtAmount, true)
        initListener()
    }

    private fun initListener() {
        with(binding) {
            btcGroup.bindGroupClick {
                BpBalanceDetailActivity.Navigator.startBtc(context)
            }

            ethGroup.bindGroupClick {
                BpBalanceDetailActivity.Navigator.startEth(context)
            }

            usdcGroup.bindGroupClick {
                BpBalanceDetailActivity.Navigator.startUsdc(context)
            }

            usdtGroup.bindGroupClick {
                BpBalanceDetailActivity.Navigator.startUsdt(context)
            }

            //点击重新加载
            network.bindReloadBlock {
                // Reload restarts the whole load; if one is still in flight, this call only blanks
                // the amounts.
                loadBalances()
            }
        }

    }

    fun loadBalances(): Unit = with(binding) {
        btcAmount.text = ""
        ethAmount.text = ""
        usdcAmount.text = ""
        usdtAmount.text = ""
        setInvisibleOrVisible(btcAmount, true)
        setInvisibleOrVisible(ethAmount, true)
        setInvisibleOrVisible(usdcAmount, true)
        setInvisibleOrVisible(usdtAmount, true)
        // The amounts are cleared before this check, so a second call during a load blanks the
        // texts but starts no new fetch.
        if (updating) return
        updating = true
        setInvisibleOrVisible(network, true)
        binding.btcGroup.setVisibleIf(true)
        binding.ethGroup.setVisibleIf(true)
        binding.usdcGroup.setVisibleIf(true)
        binding.usdtGroup.setVisibleIf(true)
        BreatheAnimationUtils.startBreatheAnimation(boneBtc)
        BreatheAnimationUtils.startBreatheAnimation(boneEth)
        BreatheAnimationUtils.startBreatheAnimation(boneUsdc)
        BreatheAnimationUtils.startBreatheAnimation(boneUsdt)
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            // The cast above requires the host context to be a LifecycleOwner, and the job is tied
            // to that lifecycle.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // If the address fetch throws, a default BpDepoAddr is used instead. Balances are
                // queried only when both its btc and eth values are non-empty; otherwise the error
                // state is shown.
                val depositeAddrResponse = runCatching { WalletManager.UserService.fetchDepositAddress(LoginRepository.uid) }
                    .getOrDefault(BpDepoAddr())
                if (depositeAddrResponse.btc.isNullOrEmpty() || depositeAddrResponse.eth.isNullOrEmpty()) {
                    updateData(null)
                    return@launch
                }
                // Wrapping updateData here sends a throwing getBalances to updateData(null), which
                // shows the error state.
                val result = runCatching {
                    updateData(WalletManager.UserService.getBalances(LoginRepository.uid))
                }
                result.onFailure {
                    updateData(null)
                }
            } catch (ex : Exception) {
                ex.printStackTrace()
                Logger.log(ex.message ?: "")
            }
        }
    }

    /**
     * Stores the list at once but applies it in a posted block, so it can be called from the IO
     * coroutine; it returns whether the block was queued. A null or empty list shows the network
     * view and hides all four groups without stopping the bone animations.
     */
    fun updateData(data: List<BpBalance>? = null) : Boolean = with(binding) {
        this@CusBpBalanceView.data = data
        return@with post {
            updating = false
            if (data.isNullOrEmpty()) {
                network.setVisibleIf(true)
                btcGroup.setVisibleIf(false)
                ethGroup.setVisibleIf(false)
                usdcGroup.setVisibleIf(false)
                usdtGroup.setVisibleIf(false)
            } else {
                btcGroup.setVisibleIf(true)
                ethGroup.setVisibleIf(true)
                usdcGroup.setVisibleIf(true)
                usdtGroup.setVisibleIf(true)
                setInvisibleOrVisible(network, true)
                BreatheAnimationUtils.stopBreatheAnimation(boneBtc)
                BreatheAnimationUtils.stopBreatheAnimation(boneEth)
                BreatheAnimationUtils.stopBreatheAnimation(boneUsdc)
                BreatheAnimationUtils.stopBreatheAnimation(boneUsdt)
                // Each entry is routed by parseCategory of its token. An empty balance keeps the
                // blank text set by loadBalances, but the amount view is still passed false. With
                // duplicate tokens, the last non-empty balance wins.
                data.forEach {
                    when(parseCategory(it.token)) {
                        BeepayCategory.ETH -> {
                            if (!it.balance.isNullOrEmpty()) {
                                ethAmount.text = it.balance
                            }
                            ethAmount.post {
                                setInvisibleOrVisible(ethAmount, false)
                            }
                        }
                        BeepayCategory.USDT -> {
                            if (!it.balance.isNullOrEmpty()) {
                                usdtAmount.text = it.balance
                            }
                            usdtAmount.post {
                                setInvisibleOrVisible(usdtAmount, false)
                            }
                        }
                        BeepayCategory.BTC -> {
                            if (!it.balance.isNullOrEmpty()) {
                                btcAmount.text = it.balance
                            }
                            btcAmount.post {
                                setInvisibleOrVisible(btcAmount, false)
                            }
                        }
                        BeepayCategory.USDC -> {
                            if (!it.balance.isNullOrEmpty()) {
                                usdcAmount.text = it.balance
                            }
                            usdcAmount.post {
                                setInvisibleOrVisible(usdcAmount, false)
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * Uses the cache only while the BTC group is visible. With no cache and a visible group it
     * reloads; with a hidden group it does nothing.
     */
    fun restoreCachedData(cacheData: List<BpBalance>? = null) {
        if (cacheData.isNullOrEmpty() || !binding.btcGroup.isViewVisible()) {
            if (binding.btcGroup.isViewVisible()) {
                loadBalances()
            }
            return
        }
        updateData(cacheData)
    }

    fun showNetworkError() {
        binding.network.setVisibleIf(true)
    }

    /**
     * Binds block through the same bindGroupClick that initListener uses for detail navigation;
     * the other three setters do the same for their own groups.
     */
    fun setBtcAction(block : ()-> Unit)  = with(binding) {
        btcGroup.bindGroupClick {
            block()
        }
    }

    fun setEthAction(block : ()-> Unit) = with(binding) {
        ethGroup.bindGroupClick {
            block()
        }
    }

    fun setUsdcAction(block : ()-> Unit) = with(binding) {
        usdcGroup.bindGroupClick {
            block()
        }
    }

    fun setUsdtAction(block : ()-> Unit) = with(binding) {
        usdtGroup.bindGroupClick {
            block()
        }
    }

    /**
     * Sets the load guard directly. True makes loadBalances blank the amounts and return without
     * fetching until updateData resets the guard, and false allows a fetch even mid-load.
     */
    fun setRefresh(refreshing: Boolean) {
        updating = refreshing
    }
}
