/*
 * Shows the balance, deposit address and record list for one wallet token, chosen by the intent
 * that launched the page. The Navigator starters write the token's enum ordinal into the intent
 * under the enum's class name, and initData in onCreate reads it back before initView sets the
 * logo and texts. onStart then refreshes the address view, fetches the balance off the main thread
 * and points the list at the same category. category is the state all these steps share, so
 * initData has to run before anything that reads it.
 */
package com.jalberio.im.component.beepay.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.loadImage
import com.jalberio.im.core.BaseActivity
import app.binding.BpBalanceDetailBinding
import logging.Logger
import app.res2.DrawableIds
import app.res2.StringResourceIds
import app.wallet.api.WalletManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.LoginRepository

class BpBalanceDetailActivity: BaseActivity() {

  val binding by lazy { BpBalanceDetailBinding.inflate(layoutInflater) }

  /**
   * Defaults to BTC so the field holds a valid token before initData replaces it with the one from
   * the intent.
   */
  private var category = BeepayCategory.BTC

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    initData()
    initView()
    initEvent()
  }

  /**
   * This runs each time the page returns to the foreground, so the address, balance and list
   * reload on every return, not only when the page is first created.
   */
  override fun onStart() {
    super.onStart()
    binding.addressContainer.update(category)
    updateBalance()
    binding.list.setCategory(category)
  }

  override fun setStatusBar() {
    // Dark status bar icons are used only on a light theme, so the icons stay readable against the
    // page.
    ImmersionBar.with(this, false).apply {
      statusBarDarkFont(
        ThemeUtils.isDarkTheme().not()
      )
      navigationBarColorInt(
        DialogWindowUtils.getNavigationBarColor()
      )
      init()
    }
  }

  private fun initData() {
    // A value of -1 marks a missing extra and falls back to BTC. Any other value is used as an
    // index into values(), which reverses what the Navigator starters write.
    val tempIntValue: Int = intent.getIntExtra(BeepayCategory::class.java.name, -1)
    val tempType = if (tempIntValue == -1) null
    else {
      BeepayCategory.values()[tempIntValue]
    }
    category = tempType ?: BeepayCategory.BTC
  }

  @SuppressLint("SetTextI18n")
  fun initView(): LifecycleOwner {
    binding.list.setupViews(category)
    // Each branch sets the logo, the balance label, the page title and the deposit warning for one
    // token.
    when(category) {
      BeepayCategory.BTC -> {
        binding.bpLogo.loadImage(
          DrawableIds.ic_beepay_btc
        )
        binding.bpName.text = getString(StringResourceIds.BITCOIN_BALANCE)
        binding.title.text = getString(StringResourceIds.BITCOIN)
        binding.warningDesc.text = getString(StringResourceIds.DEPOSIT_PAGE_REMIND_BTC)
      }
      BeepayCategory.USDC -> {
        binding.bpLogo.loadImage(
          DrawableIds.ic_beepay_usdc
        )
        binding.bpName.text = getString(StringResourceIds.USDC_BALANCE)
        binding.title.text = getString(StringResourceIds.USDC)
        binding.warningDesc.text = getString(StringResourceIds.DEPOSIT_PAGE_REMIND_USDC)
      }
      BeepayCategory.USDT -> {
        binding.bpLogo.loadImage(
          DrawableIds.ic_beepay_usdt
        )
        binding.bpName.text = getString(StringResourceIds.USDT_BALANCE)
        binding.title.text = getString(StringResourceIds.USDT)
        binding.warningDesc.text = getString(StringResourceIds.DEPOSIT_PAGE_REMIND_USDT)
      }
      BeepayCategory.ETH -> {
        binding.bpLogo.loadImage(
          DrawableIds.ic_beepay_eth
        )
        binding.bpName.text = getString(StringResourceIds.ETH_BALANCE)
        binding.title.text = getString(StringResourceIds.ETHEREUM)
        binding.warningDesc.text = getString(StringResourceIds.DEPOSIT_PAGE_REMIND_ETH)
      }
    }
    // 刷新地址
    return binding.addressContainer.update(category)
  }

  @SuppressLint("SetTextI18n")
  fun updateBalance(): Job = lifecycleScope.launch(Dispatchers.IO) {
    if (AppStatusManager.isProcessKilled()) return@launch
    try {
      // runCatching turns any failure of the balance call into null, which ends up shown as "--"
      // rather than an error.
      val tempBalanceResult = runCatching {
        WalletManager.UserService.getBalances(
          address = LoginRepository.uid
        )
      }.getOrNull()
      withContext(Dispatchers.Main) {
        // This is checked a second time because the network call may have taken long enough for
        // the process state to change before the views are touched.
        if (AppStatusManager.isProcessKilled()) return@withContext
        try {
          val tempToken = tempBalanceResult?.find {
            // Tokens match on the lowercased enum name, so USDT is looked up as "usdt".
            it.token == category.name.lowercase()
          }
          // A null result, a token missing from the list, and an empty balance string all become
          // "" and are shown as "--".
          val tempRealBalance = tempToken?.balance ?: ""

          if (tempRealBalance.isEmpty()) {
            binding.bpAmount.text = "--"
          } else {
            val suffix = when(category) {
              BeepayCategory.ETH -> getString(StringResourceIds.ETH)
              BeepayCategory.USDC -> getString(StringResourceIds.USDC)
              BeepayCategory.BTC -> getString(StringResourceIds.BTC)
              BeepayCategory.USDT -> getString(StringResourceIds.USDT)
            }
            // For example, a balance of "0.5" on ETH is shown as "0.5" followed by a space and the
            // ETH unit string.
            binding.bpAmount.text = "$tempRealBalance $suffix"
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

  private fun initEvent() {
    // 点击返回
    binding.back.clickWithDebounce { onBackPressed() }
  }

  /**
   * Each starter opens the page for one token by putting that token's ordinal under the key that
   * initData reads.
   */
  companion object Navigator {
    // 启动BTC详情
    fun startBtc(context: Context) {
      context.startActivity(
        Intent(context, BpBalanceDetailActivity::class.java).apply {
          putExtra(BeepayCategory::class.java.name, BeepayCategory.BTC.ordinal)
        }
      )
    }

    // 启动USDC详情
    fun startUsdc(context: Context) {
      context.startActivity(
        Intent(context, BpBalanceDetailActivity::class.java).apply {
          putExtra(BeepayCategory::class.java.name, BeepayCategory.USDC.ordinal)
        }
      )
    }

    // 启动USDT详情
    fun startUsdt(context: Context) {
      context.startActivity(
        Intent(context, BpBalanceDetailActivity::class.java).apply {
          putExtra(BeepayCategory::class.java.name, BeepayCategory.USDT.ordinal)
        }
      )
    }

    // 启动ETH详情
    fun startEth(context: Context) {
      context.startActivity(
        Intent(context, BpBalanceDetailActivity::class.java).apply {
          putExtra(BeepayCategory::class.java.name, BeepayCategory.ETH.ordinal)
        }
      )
    }
  }
}
