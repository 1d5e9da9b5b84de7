/*
 * Screen where the user types the payment PIN to switch biometric payment on or off, with the
 * direction taken from the "intent_biometric_enable" extra. A completed, correct PIN leads to
 * verifyAndProceed. That method either shows the biometric prompt and stores the result in
 * isBiometricEnabled, or clears the biometric flags, and then leaves the screen. The
 * "event_biometric_registered" event also calls verifyAndProceed, so the event only acts when the
 * field already holds a valid PIN.
 */
package com.jalberio.im.component.beepay.pin

import android.os.Bundle
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.SystemBarColors
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.isBiometricEnableShown
import com.jalberio.im.component.utils.extension.isBiometricEnabled
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.verifyPin
import com.jalberio.im.core.BaseActivity
import app.binding.BiometricEnableBinding
import logging.Logger
import app.res2.StringResourceIds

internal class BpBiometricEnableActivity : BaseActivity() {
    private lateinit var binding: BiometricEnableBinding
    /**
     * Defaults to the enable flow when the extra is absent.
     */
    private var enableBiometric = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BiometricEnableBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before initView, which picks the tip text from enableBiometric.
        readEnableExtra()
        initView()
        setupPinField()
        initEvent()
    }

    override fun setStatusBar() {
        val bar = ImmersionBar.with(this, false)
        bar.statusBarDarkFont(ThemeUtils.isDarkMode().not())
        bar.navigationBarColorInt(SystemBarColors.getNavigationBarColor())
        bar.init()
    }

    private fun initEvent() {
        observeEvent("event_biometric_registered", String::class.java, Observer<String> {
            if (it == null) return@Observer
            Logger.d("biometric debug event observe[$it]")
            verifyAndProceed()
        })
    }

    private fun initView() {
        binding.run {
            val enableTip = getString(StringResourceIds.ENABLE_PAY_WITH_FACEID).format("Face Recognition/Fingerprint")
            val disableTip = getString(StringResourceIds.DISABLE_PAY_WITH_FACEID).format("Face Recognition/Fingerprint")
            // Both tip views get the same text: the enable or disable string with the biometric
            // wording filled in.
            tipSet.text = if (enableBiometric) enableTip else disableTip
            tipConfirm.text = if (enableBiometric) enableTip else disableTip
        }
    }

    private fun setupPinField() = binding.run {
        back.setThrottledClick { finishActivity() }
        pin.apply {
            keyboard.setInputEditText(this, 0)
            setOnTextChangeBlock { onPinTextChanged(this@run, it) }
            afterComplete { onPinComplete(this@run, it) }
        }
    }

    private fun finishActivity() {
        onBackPressed()
    }

    /**
     * Any edit hides the error shown for a wrong PIN.
     */
    private fun onPinTextChanged(binding: BiometricEnableBinding, it: CharSequence?) {
        binding.tipError.setVisibleIf(false)
    }

    private fun onPinComplete(binding: BiometricEnableBinding, it: String) {
        if (verifyPin(it)) verifyAndProceed() else binding.tipError.setVisibleIf(true)
    }

    /**
     * Reads and checks the field again rather than relying on the caller, because the registered
     * event can arrive whatever the field holds; an empty or wrong PIN returns without doing
     * anything.
     */
    private fun verifyAndProceed() {
        val original: String = binding.pin.text?.toString() ?: ""
        if (original.isEmpty()) return
        val flag = verifyPin(original)
        if (!flag) return
        binding.tipError.setInvisibleOrVisible(true)
        if (enableBiometric) {
            val runner = ExtensionRunner
            // In the first callback biometrics stay off and the prompt is cancelled; in the second
            // they are turned on. Both leave the screen.
            runner.showBiometricPrompt(this, true, {
                isBiometricEnabled = false
                runner.cancelBiometricPrompt()
                finishActivity()
            }, {
                isBiometricEnabled = true
                finishActivity()
            })
        } else {
            // Disabling also clears isBiometricEnableShown, then leaves without any prompt.
            isBiometricEnabled = false
            isBiometricEnableShown = false
            finishActivity()
        }
    }

    private fun readEnableExtra() {
        enableBiometric = intent.getBooleanExtra("intent_biometric_enable", true)
    }
}
