/*
 * Gives three buttons that each start a different authentication flow, plus a launcher for an
 * enrollment screen. The flows are a screen-lock credential check and a strong-biometric check,
 * both built directly on AndroidX BiometricPrompt, and a third flow delegated to
 * ExtensionRunner.showBiometricPrompt. Results appear only as toasts and debug log lines. Setup in
 * onCreate must happen in order: the binding is set as content, system services and the stored
 * prompt are prepared, then listeners are attached and the result launcher is registered while the
 * activity is still being created.
 */
package com.jalberio.im.component.setting.debug

import logging.Logger

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import app.binding.BiometricDebugBinding

import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.core.BaseActivity

@StabilityInferred(parameters = 0)
class DebugBiometricActivity : BaseActivity() {
    val binding by lazy { BiometricDebugBinding.inflate(layoutInflater) }
    lateinit var keyguardManager: KeyguardManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The cast assumes KEYGUARD_SERVICE returns a KeyguardManager.
        keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Assigns the lateinit promptInfo field before any button can be tapped.
        setPromptInfo(buildPromptInfo())
        binding.apply {
            pinValidButton.setOnClickListener {
                authenticatePasscode()
            }
            fingerAuthButton.setOnClickListener {
                authenticateFingerprint()
            }
            // AndroidX requires registerForActivityResult to be called before the activity reaches
            // STARTED and throws IllegalStateException otherwise, which is why this happens in
            // onCreate. Only RESULT_OK counts as success. Cancellation or any other code shows the
            // failure toast.
            enrollLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    Toast.makeText(
                        this@DebugBiometricActivity,
                        "Debug: Enroll Success!",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        this@DebugBiometricActivity,
                        "Debug: Enroll Failed!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            encryptButton.setOnClickListener {
                authenticateScreenLock()
            }
        }
    }

    /**
     * Declared after onCreate but assigned inside it, so using it before onCreate finishes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var enrollLauncher: ActivityResultLauncher<Intent>

    fun authenticatePasscode() {
        // The main executor delivers the callbacks on the main thread, where the toasts are shown.
        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(this@DebugBiometricActivity, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Logger.debug("debug biometric error:[$errorCode, $errString]")
                    // A negative-button dismissal and an empty error message are only logged.
                    // Every other error also shows its message as a toast.
                    if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON &&
                        errString.toString().isNotEmpty()) {
                        Toast.makeText(this@DebugBiometricActivity,
                            errString.toString(), Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    Logger.debug("debug biometric succeed:[$result]")
                    Toast.makeText(this@DebugBiometricActivity,
                        "ScreenLockPinCheck Success", Toast.LENGTH_SHORT)
                        .show()
                }
            })
        // Only the device credential is allowed. AndroidX rejects negative button text when device
        // credential is allowed, which is why none is set here.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            .setTitle("Debug: Screen Lock Passcode")
            .setConfirmationRequired(true)
            .setSubtitle("Debug : Enter passcode to verify yourself!")
            .build()
        biometricPrompt.authenticate(promptInfo)
    }

    fun authenticateScreenLock() {
        // Only a success callback is passed. Any failure or cancel handling is left to
        // ExtensionRunner.
        ExtensionRunner.showBiometricPrompt(activity = this,
            authenticatedCallback = {
                Toast.makeText(this, "Debug: Biometric Succeed!", Toast.LENGTH_LONG).show()
            })
    }

    /**
     * No allowed authenticators are set and device credential is not enabled. In that case
     * AndroidX requires negative button text, and build() throws without it.
     */
    fun buildPromptInfo(): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle("Debug: Title")
            .setSubtitle("Debug: Subtitle")
            .setDescription("Debug: Description")
            .setConfirmationRequired(false)
            .setNegativeButtonText("Debug: Cancel or enter password")
            .build()
    }

    fun authenticateFingerprint() {
        val executor = ContextCompat.getMainExecutor(this@DebugBiometricActivity)
        val biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Logger.debug("debug biometric error:[$errorCode, $errString]")
                    if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON &&
                        errString.toString().isNotEmpty()) {
                        Toast.makeText(this@DebugBiometricActivity,
                            errString.toString(), Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    Toast.makeText(this@DebugBiometricActivity,
                        "Biometric Success", Toast.LENGTH_SHORT)
                        .show()
                }

                // This fires for a recognized but rejected attempt while the prompt stays open, so
                // it is only logged and not shown.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    Logger.debug("debug biometric failed!")
                }
            })
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .setTitle("Debug: Finger Print")
            .setConfirmationRequired(true)
            .setSubtitle("Debug: Description")
            .setNegativeButtonText("Cancel")
            .build()
        biometricPrompt.authenticate(promptInfo)
    }


    /**
     * Private and lateinit, so it stays unset until setPromptInfo runs in onCreate.
     */
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    fun setPromptInfo(info: BiometricPrompt.PromptInfo) {
        promptInfo = info
    }
}
