/*
 * Shows the deposit screen for one BeepayCategory. The category comes from the launching intent
 * and sets the title and warning text. Each time the screen starts, it fetches deposit addresses
 * off the main thread and shows the chosen one as a styled QR code. Control runs refresh, then
 * applyAddress, updateQrCode and createQrCode. The shared address field lets a theme-switch event
 * redraw the code in the new colours without fetching again. If the fetch gives no BTC or ETH
 * address, the network container replaces the deposit content, and its reload action calls refresh
 * again.
 */
package com.jalberio.im.component.beepay.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.setSelfName
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.navigationBarColor
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.startBreatheAnimation
import com.jalberio.im.component.utils.extension.stopBreatheAnimation
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.library.qrcode.zxing.generate.QrErrorCorrectionLevel
import com.jalberio.wallet.model.BpDepoAddr
import app.binding.BpDepositBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import qroptions.QrOptions
import qroptions.createQrOptions
import qrcode.QrCodeGenerator
import qrshapes.BallShape
import qrshapes.FrameShape
import qrshapes.LogoPadding
import qrshapes.LogoShape
import qrshapes.PixelShape
import qrshapes.QrColor
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import unnamed.LoginRepository
import app.wallet.api.WalletManager

class BpDepositActivity : BaseActivity() {
    lateinit var binding: BpDepositBinding
    /**
     * Default only; onCreate replaces it through loadCategory before any view text is set.
     */
    private var category: BeepayCategory = BeepayCategory.BTC
    /**
     * Bare address for the current category. It stays empty until applyAddress runs, and
     * updateQrCode treats empty as nothing to draw.
     */
    private var address: String = ""

    companion object {
        /**
         * The category travels as its enum ordinal under the enum class name as key; loadCategory
         * reads it back with the same key and indexes BeepayCategory.entries.
         */
        fun start(context: Context, category: BeepayCategory) {
            val intent = Intent(context, BpDepositActivity::class.java)
            intent.putExtra(BeepayCategory::class.java.name, category.ordinal)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BpDepositBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The category must be loaded first, because initView and the warning dialog in bindClicks
        // both switch on it.
        loadCategory()
        initView()
        bindClicks()
        registerThemeListener()
    }

    override fun onStart() {
        super.onStart()
        // Fetching in onStart rather than onCreate reloads the address every time the screen
        // becomes visible again.
        refresh()
    }

    override fun setStatusBar() {
        val statusBar = ImmersionBar.with(this, false)
        statusBar.statusBarDarkFont(!ThemeUtils.isDarkMode())
        statusBar.navigationBarColorInt(navigationBarColor())
        statusBar.init()
    }

    private fun loadCategory() {
        val categoryIndex = intent.getIntExtra(BeepayCategory::class.java.name, -1)
        // A missing extra returns the default -1, which maps to BTC.
        this.category = if (categoryIndex == -1) BeepayCategory.BTC else BeepayCategory.entries[categoryIndex]
    }

    private fun initView() {
        loadAvatar(binding.header)
        setSelfName(binding.name)

        binding.run {
            when (category) {
                BeepayCategory.BTC -> {
                    warningDesc.text = getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_BTC_ONE)
                    title.text = getString(StringResourceIds.DEPOSIT_BTC)
                }
                BeepayCategory.ETH -> {
                    warningDesc.text = getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_ETH_ONE)
                    title.text = getString(StringResourceIds.DEPOSIT_ETH)
                }
                BeepayCategory.USDC -> {
                    warningDesc.text = getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_USDC_ONE)
                    title.text = getString(StringResourceIds.DEPOSIT_USDC)
                }
                BeepayCategory.USDT -> {
                    warningDesc.text = getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_USDT_ONE)
                    title.text = getString(StringResourceIds.DEPOSIT_USDT)
                }
            }
        }
    }

    private fun bindClicks() = with(binding) {
        back.setThrottledClick { onBackPressed() }
        network.bindReloadBlock { refresh() }
        warningIcon.setThrottledClick {
            // The prompt layout and window settings are applied after show(), so setContentView
            // swaps the alert's own layout for the inflated prompt. The window then gets a
            // transparent background and a fixed 320 dp width.
            val dialog = AlertDialog.Builder(this@BpDepositActivity).setCancelable(true).create()
            dialog.show()
            val depositPrompt = LayoutInflater.from(this@BpDepositActivity).inflate(
                LayoutRes2.dialog_bp_deposit_prompt, null
            )
            val desc = depositPrompt.findViewById<TextView>(ResourceIds.desc)

            desc.text = when (category) {
                BeepayCategory.BTC -> getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_BTC_DETAIL)
                BeepayCategory.ETH -> getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_ETH_DETAIL)
                BeepayCategory.USDC -> getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_USDC_DETAIL)
                BeepayCategory.USDT -> getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_USDT_DETAIL)
            }

            dialog.setContentView(depositPrompt)
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(dpToPx(320), WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    fun registerThemeListener() {
        // Any non-null payload triggers a redraw and the Boolean itself is ignored; the colours
        // are read from ThemeUtils.isDarkMode() inside createQrCode at redraw time.
        observeEvent("event_theme_switched", Boolean::class.java, Observer<Boolean> {
            if (it != null) {
                updateQrCode()
            }
        })
    }

    /**
     * Launched on lifecycleScope, so the fetch is tied to this activity's lifecycle; the returned
     * Job is not used by callers here.
     */
    fun refresh() = lifecycleScope.launch(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            // Loading state: error view hidden, deposit content shown, placeholder boneBode
            // breathing, and the code view hidden (true hides it, as updateQrCode passes false
            // once the image is set).
            with(binding) {
                networkContainer.setVisibleIf(false)
                depositContainer.setVisibleIf(true)
                startBreatheAnimation(boneBode)
                code.setInvisibleOrVisible(true)
            }

            // The empty BpDepoAddr is also the fallback result, so a failed or skipped fetch
            // reaches the check below as missing addresses.
            var depoAddr = BpDepoAddr()
            withContext(Dispatchers.IO) {
                if(AppStatusManager.isProcessKilled()) {
                    return@withContext
                }

                try {
                    // runCatching turns any exception from the fetch into the empty default.
                    depoAddr = runCatching { WalletManager.UserService.fetchDepositAddress(LoginRepository.uid) }.getOrDefault(depoAddr)
                    if (depoAddr.btc.isNullOrEmpty() || depoAddr.eth.isNullOrEmpty()) {
                        // The wait happens only when an address is missing, so the breathing
                        // placeholder stays up for 1.5 s before the network error view replaces
                        // it.
                        delay(1500)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }

            // Both the BTC and ETH addresses must be present for any category, even though only
            // one of them is shown.
            if (!depoAddr.btc.isNullOrEmpty() && !depoAddr.eth.isNullOrEmpty()) {
                binding.address.update(category)
                applyAddress(depoAddr)
                return@launch
            }
            // Reached when an address is missing; it swaps the deposit content for the network
            // container, whose reload block calls refresh.
            binding.networkContainer.setVisibleIf(true)
            binding.depositContainer.setVisibleIf(false)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }

    fun applyAddress(depoAddr: BpDepoAddr) {
        address = when (category) {
            BeepayCategory.BTC -> depoAddr.btc ?: ""
            // USDC and USDT use the ETH address; updateQrCode tells them apart only by the token
            // query in the URI.
            BeepayCategory.ETH, BeepayCategory.USDC, BeepayCategory.USDT -> depoAddr.eth ?: ""
        }
        updateQrCode()
    }

    fun updateQrCode() {
        // With no address, the code stays hidden and the placeholder stops breathing. A theme
        // switch before any fetch has finished also ends here.
        if(address.isEmpty()) {
            binding.code.setInvisibleOrVisible(true)
            stopBreatheAnimation(binding.boneBode)
            return
        }

        // Payment URI encoded in the QR code; the stored address stays without the scheme prefix
        val paymentUri = when(category) {
            // For example, address "abc" gives "bitcoin:abc" for BTC and "ethereum:abc?token=usdt"
            // for USDT; the QR encodes this URI, not the bare address.
            BeepayCategory.BTC -> "bitcoin:$address"
            BeepayCategory.ETH -> "ethereum:$address"
            BeepayCategory.USDC -> "ethereum:$address?token=usdc"
            BeepayCategory.USDT -> "ethereum:$address?token=usdt"
        }
        val qrImage = QrCodeGenerator.generate({ paymentUri }, createQrCode())
        Logger.debug("deposit address ready category[${category}] address[${paymentUri}]")
        // The image, animation stop and visibility change run together in a posted block on the
        // view's queue, so the code appears in the same step as the placeholder stops.
        binding.code.post {
            binding.code.setImageDrawable(qrImage)
            stopBreatheAnimation(binding.boneBode)
            binding.code.setInvisibleOrVisible(false)
        }
    }

    fun createQrCode(): QrOptions {
        // The category's coin icon becomes the centre logo, sized by the logo block below at 0.25
        // of the code.
        val logoDrawable = when (category) {
            BeepayCategory.BTC -> getDrawable(DrawableIds.ic_beepay_btc)
            BeepayCategory.ETH -> getDrawable(DrawableIds.ic_beepay_eth)
            BeepayCategory.USDC -> getDrawable(DrawableIds.ic_beepay_usdc)
            BeepayCategory.USDT -> getDrawable(DrawableIds.ic_beepay_usdt)
        }

        // Both branches build identical options except for the foreground colour, white in dark
        // mode and black otherwise; keep the other settings in step when editing one. MediumHigh
        // correction lets every code scan under a logo a quarter of its width; Medium does not.
        return if (ThemeUtils.isDarkMode()) {
            createQrOptions {
                padding = 0.0f
                errorCorrectionLevel = QrErrorCorrectionLevel.MediumHigh
                logo {
                    drawable = logoDrawable
                    size = 0.25f
                    padding = LogoPadding.Fixed(0.0f)
                    shape = LogoShape.Default
                }
                colors {
                    dark = QrColor.Solid(Color.WHITE)
                }
                shapes {
                    darkPixel = PixelShape.Rounded(0.45f)
                    ball = BallShape.Rounded(0.25f)
                    frame = FrameShape.Rounded(0.25f)
                }
            }
        } else {
            createQrOptions {
                padding = 0.0f
                errorCorrectionLevel = QrErrorCorrectionLevel.MediumHigh
                logo {
                    drawable = logoDrawable
                    size = 0.25f
                    padding = LogoPadding.Fixed(0.0f)
                    shape = LogoShape.Default
                }
                colors {
                    dark = QrColor.Solid(Color.BLACK)
                }
                shapes {
                    darkPixel = PixelShape.Rounded(0.45f)
                    ball = BallShape.Rounded(0.25f)
                    frame = FrameShape.Rounded(0.25f)
                }
            }
        }
    }
}
