/*
 * Asks for the current login passcode before opening BpPinResetActivity. The origin, chat or
 * wallet, travels as a From ordinal in an extra named after the From class, and readFromIntent
 * restores it. After a passcode that LoginRepository accepts, the matching reset screen opens and
 * this one finishes. The submit button counts as enabled, through isSelected, only once at least
 * six characters are typed.
 */
package com.jalberio.im.component.beepay.pin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.utils.extension.SystemBarColors
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.afterTextChange
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.core.BaseActivity
import app.binding.PinVerifyBinding
import unnamed.LoginRepository

class BpPinVerifyActivity : BaseActivity() {
  private lateinit var binding: PinVerifyBinding
  /**
   * Used when the extra is missing.
   */
  private var from: BpPinResetActivity.Companion.From = BpPinResetActivity.Companion.From.CHAT

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = PinVerifyBinding.inflate(layoutInflater)
    setContentView(binding.root)
    readFromIntent()
    setupViews()
  }

  override fun setStatusBar() {
    val bar = ImmersionBar.with(this, false)
    bar.statusBarDarkFont(ThemeUtils.isDarkMode().not())
    bar.navigationBarColorInt(SystemBarColors.getNavigationBarColor())
    bar.init()
  }

  private fun setupViews() = binding.run {
    backButton.setThrottledClick { onBackPressed() }
    passwordInput.afterTextChange { updateSubmitState(it) }
    loginButton.setThrottledClick { onSubmitClick() }
    passwordInput.requestFocus()
  }

  private fun updateSubmitState(text: String) {
    binding.loginButton.isSelected = text.length >= 6
  }

  private fun onSubmitClick() {
    // Clicks before six characters are typed are ignored.
    if (!binding.loginButton.isSelected) return
    verifyPin()
  }

  private fun verifyPin() {
    val lengthOK = binding.passwordInput.text.toString()
    val flag = LoginRepository.verifyPasscode(lengthOK)
    binding.warning.setInvisibleOrVisible(flag)
    if (flag) {
      when (from) {
        BpPinResetActivity.Companion.From.CHAT -> BpPinResetActivity.startForChat(this)
        BpPinResetActivity.Companion.From.WALLET -> BpPinResetActivity.startForWallet(this)
        else -> {}
      }
      // Finishing keeps this screen out of the back stack behind the reset screen.
      finish()
    }
  }

  private fun readFromIntent() {
    val ordinal = intent.getIntExtra(BpPinResetActivity.Companion.From::class.java.name, -1)
    // The ordinal indexes From's constants, so startFromWallet's WALLET.ordinal maps back to
    // WALLET; -1 means no extra and yields null, which falls back to CHAT.
    val form = if (ordinal != -1) BpPinResetActivity.Companion.From::class.java.enumConstants?.get(ordinal) else null
    from = form ?: BpPinResetActivity.Companion.From.CHAT
  }

  companion object {
    fun startFromChat(context: Context) {
      val intent = Intent(context, BpPinVerifyActivity::class.java)
      // Paired with readFromIntent: both use From's class name as the key.
      intent.putExtra(BpPinResetActivity.Companion.From::class.java.name, BpPinResetActivity.Companion.From.CHAT.ordinal)
      context.startActivity(intent)
    }

    fun startFromWallet(context: Context) {
      val intent = Intent(context, BpPinVerifyActivity::class.java)
      intent.putExtra(BpPinResetActivity.Companion.From::class.java.name, BpPinResetActivity.Companion.From.WALLET.ordinal)
      context.startActivity(intent)
    }
  }
}
