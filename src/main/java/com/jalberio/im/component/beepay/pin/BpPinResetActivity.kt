package com.jalberio.im.component.beepay.pin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.beepay.main.BeepayActivity
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.SystemBarColors
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.savePin
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.core.BaseActivity
import app.binding.PinResetBinding
import app.res2.StringResourceIds
import java.math.BigDecimal

/**
 * Sets the wallet's pay PIN: the PIN is typed twice on the wallet keyboard and, when both agree,
 * stored (encrypted) by savePin. Afterwards the screen leads on to where it was opened from.
 */
class BpPinResetActivity : BaseActivity() {
  private lateinit var binding: PinResetBinding
  private var from: From = From.CHAT
  private var address: String = ""
  /** The first entry, waiting for its confirmation; empty while the first entry is typed. */
  private var firstPin: String = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = PinResetBinding.inflate(layoutInflater)
    setContentView(binding.root)
    readFromIntent()
    setupViews()
    showEntry(mismatch = false)
  }

  override fun setStatusBar() {
    val bar = ImmersionBar.with(this, false)
    bar.statusBarDarkFont(ThemeUtils.isDarkMode().not())
    bar.navigationBarColorInt(SystemBarColors.getNavigationBarColor())
    bar.init()
  }

  private fun setupViews() = binding.run {
    title.text = getString(StringResourceIds.PAY_PIN)
    back.setThrottledClick { onBackPressed() }
    setting.setThrottledClick { startActivity(Intent(this@BpPinResetActivity, BpSettingActivity::class.java)) }
    backWallet.setThrottledClick { leave() }
    keyboard.setInputEditText(pin, 0)
    pin.afterComplete { onPinEntered(it) }
  }

  private fun onPinEntered(input: String) {
    binding.pin.reset()
    when {
      firstPin.isEmpty() -> {
        firstPin = input
        showConfirm()
      }
      firstPin == input -> {
        savePin(input)
        showResult()
      }
      else -> {
        firstPin = ""
        showEntry(mismatch = true)
      }
    }
  }

  private fun showEntry(mismatch: Boolean) = binding.run {
    tipSet.text = getString(StringResourceIds.ENTER_PAY_PIN)
    tip2.text = getString(StringResourceIds.PAY_PIN_MISMATCH)
    showViews(pinStage = true)
    tipSet.visibility = View.VISIBLE
    tipConfirm.visibility = View.GONE
    tipError.visibility = if (mismatch) View.VISIBLE else View.GONE
  }

  private fun showConfirm() = binding.run {
    tipConfirm.text = getString(StringResourceIds.REENTER_THE_PAY_PIN)
    tipSet.visibility = View.GONE
    tipError.visibility = View.GONE
    tipConfirm.visibility = View.VISIBLE
  }

  private fun showResult() = binding.run {
    result2.text = getString(StringResourceIds.PAY_PIN_SETTING_TITLE)
    tip3.text = getString(StringResourceIds.PAY_PIN_SETTING_DESCRIPTION)
    showViews(pinStage = false)
  }

  private fun showViews(pinStage: Boolean) = binding.run {
    val pinVisibility = if (pinStage) View.VISIBLE else View.GONE
    val resultVisibility = if (pinStage) View.GONE else View.VISIBLE
    groupPin.visibility = pinVisibility
    pin.visibility = pinVisibility
    keyboard.visibility = pinVisibility
    groupResult.visibility = resultVisibility
    result1.visibility = resultVisibility
    result2.visibility = resultVisibility
    tip3.visibility = resultVisibility
    backWallet.visibility = resultVisibility
    if (!pinStage) {
      tipSet.visibility = View.GONE
      tipConfirm.visibility = View.GONE
      tipError.visibility = View.GONE
    }
  }

  /** After the PIN is set: back to the chat or wallet that asked, or into the wallet. */
  private fun leave() {
    when (from) {
      From.CHAT, From.WALLET -> Unit
      From.MY_TAB -> startActivity(Intent(this, BeepayActivity::class.java))
      From.QR_SCAN -> BeepayActivity.start(this, address)
    }
    finish()
  }

  private fun readFromIntent() {
    val ordinal = intent.getIntExtra(From::class.java.name, -1)
    from = From.values().getOrNull(ordinal) ?: From.CHAT
    address = intent.getStringExtra(EXTRA_ADDRESS) ?: ""
  }

  companion object {
    private const val EXTRA_ADDRESS = "intent_pin_reset_address"

    /** Where the PIN screen was opened from; it travels as the ordinal. */
    enum class From { CHAT, MY_TAB, WALLET, QR_SCAN }

    private fun start(context: Context, from: From, block: Intent.() -> Unit = {}) {
      val intent = Intent(context, BpPinResetActivity::class.java)
      intent.putExtra(From::class.java.name, from.ordinal)
      intent.block()
      context.startActivity(intent)
    }

    fun startFromChat(context: Context) = start(context, From.CHAT)

    fun startFromMyTab(context: Context) = start(context, From.MY_TAB)

    /** The scanned payment's address is kept for the wallet opened afterwards. */
    fun startFromQrScan(context: Context, category: BeepayCategory, address: String, amount: BigDecimal) =
      start(context, From.QR_SCAN) { putExtra(EXTRA_ADDRESS, address) }

    /** Reached after the passcode check of a PIN reset. */
    fun startForChat(context: Context) = start(context, From.CHAT)

    fun startForWallet(context: Context) = start(context, From.WALLET)
  }
}
