/*
 * Payment settings screen with a biometric toggle and a PIN reset bar. Clicks on
 * tbBiometricOverlay open BpBiometricEnableActivity. onStart then copies isBiometricEnabled back
 * into the toggle, so the result shows when the user returns. The reset bar starts
 * BpPinVerifyActivity in its wallet flow.
 */
package com.jalberio.im.component.beepay.pin

import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.utils.extension.SystemBarColors
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.isBiometricEnabled
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.core.BaseActivity
import app.binding.ActivityBeepaySettingsBinding
import app.res2.DrawableIds
import app.res2.StringResourceIds

internal class BpSettingActivity : BaseActivity() {

    /**
     * Inflated on first access, which is setContentView in onCreate.
     */
    private val binding: ActivityBeepaySettingsBinding by lazy {
        ActivityBeepaySettingsBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupResetBar()
        setupClicks()
    }

    override fun setStatusBar() {
        val bar = ImmersionBar.with(this, false)
        bar.statusBarDarkFont(ThemeUtils.isDarkMode().not())
        bar.navigationBarColorInt(SystemBarColors.getNavigationBarColor())
        bar.init()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the screen, not only on creation.
        binding.tbBiometric.isChecked = isBiometricEnabled
    }

    private fun setupClicks() = binding.run {
        back.setThrottledClick { onBackClick() }
        tbBiometricOverlay.setOnClickListener { openBiometricSettings() }
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun openBiometricSettings() {
        val intent = Intent(this@BpSettingActivity, BpBiometricEnableActivity::class.java).apply {
            // Asks for the opposite of the current state: a checked toggle sends false and opens
            // the disable flow.
            putExtra("intent_biometric_enable",
                binding.tbBiometric.isChecked.not())
        }
        startActivity(intent)
    }

    private fun openPinReset() {
        // The wallet origin makes a correct passcode lead to BpPinResetActivity.startForWallet.
        BpPinVerifyActivity.startFromWallet(this)
    }

    private fun setupResetBar() = binding.run {
        reset.apply {
            setText(getString(StringResourceIds.RESET_PAY_PIN).toString())
            setIconRes(DrawableIds.ic_pin_reset)
            setOnBarClickListener { openPinReset() }
        }
    }
}
