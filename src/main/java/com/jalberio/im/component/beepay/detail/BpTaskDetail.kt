/*
 * Shows a wallet promo page that highlights one phrase in each of its two descriptions and offers
 * a button into the wallet. Whether the page was opened from the wallet decides what the button
 * does: it either just closes the page, or asks for the PIN, opens BeepayActivity and then closes
 * this page. The highlight colour and the background alpha come from the current theme, so they
 * are set in onCreate and set again whenever the theme-switch event arrives.
 */
package com.jalberio.im.component.beepay.detail

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.Observer
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.beepay.main.BeepayActivity
import com.jalberio.im.component.beepay.pin.BpPinResetActivity
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.requirePinThen
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.core.BaseActivity
import app.binding.TaskDetailBinding
import app.res2.ColorIds
import app.res2.StringResourceIds

class BpTaskDetail : BaseActivity() {
  val binding: TaskDetailBinding by lazy {
    TaskDetailBinding.inflate(layoutInflater)
  }
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing intent and a missing extra both count as not opened from the wallet.
    val isFromBeepay=intent?.getBooleanExtra("intent_from_beepay",false)?:false
    // Reading binding here inflates the layout lazily, so the button text can be set before
    // setContentView attaches the root.
    binding.walletButton.text=getString(if(isFromBeepay) StringResourceIds.BACK_TO_WALLET else StringResourceIds.GO_TO_WALLET)
    setContentView(binding.root)
    binding.walletButton.clickWithDebounce {
      if(isFromBeepay) onBackPressed()
      else{
        // The wallet opens only after the PIN check succeeds, and this page closes after
        // runDelayed's delay, following the start of the new activity.
        requirePinThen(this, from = BpPinResetActivity.Companion.From.MY_TAB, onSuccess = {
          startActivity(Intent(this,BeepayActivity::class.java))
          runDelayed {
            onBackPressed()
          }
        })
      }

    }
    binding.backButton.clickWithDebounce{
      onBackPressed()
    }
    updateIconAlpha()
    initEvent()
    setDescriptionText()
    setFeatureText()
  }

  fun initEvent() {
    // 主题切换
    observeEvent(
      "event_theme_switched",
      Boolean::class.java,
      Observer<Boolean> {
        // A null payload is ignored. Any non-null value, true or false, reapplies the
        // theme-dependent alpha and highlight colours.
        if (it != null) {
          updateIconAlpha()
          setDescriptionText()
          setFeatureText()
        }
      }
    )
  }

  fun updateIconAlpha() {
    // The background is fully opaque on the dark theme and faded to 20% on the light theme.
    binding.background.alpha = if (ThemeUtils.isDarkTheme()) 1f else 0.2f
  }
  fun setFeatureText(){
    binding.descTwo.let {
      val fullText = getString(StringResourceIds.WALLET_TASK_FEATURE_TWO_DESCRIPTION)
      val spannableFeature = SpannableStringBuilder(fullText)
      val colorSpan = ForegroundColorSpan(ThemeUtils.getColor(ColorIds.msg_list_item_left_highlight_text_color))
      // The highlight starts where the phrase first appears in the full text. For example, a
      // 5-character phrase found at index 10 colours characters 10 to 14.
      val startFeature = fullText.indexOf(getString(StringResourceIds.FREE_IN_APP_TRANSFERS))
      // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start takes the colour, while
      // text inserted at its end does not.
      spannableFeature.setSpan(colorSpan, startFeature, startFeature+getString(StringResourceIds.FREE_IN_APP_TRANSFERS).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      it.text = spannableFeature
    }
  }
  override fun setStatusBar() {
    ImmersionBar.with(this, false).apply {
      transparentStatusBar()
      statusBarDarkFont(ThemeUtils.isDarkTheme().not())
      navigationBarColorInt(DialogWindowUtils.getNavigationBarColor())
      // The navigation bar is hidden while this page is shown.
      hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
      init()
    }
  }

  fun setDescriptionText() {
    binding.subtitle.let {
      val tempFullText = getString(StringResourceIds.WALLET_TASK_DESCRIPTION)
      val spannableDescription = SpannableStringBuilder(tempFullText)
      val colorSpan = ForegroundColorSpan(ThemeUtils.getColor(ColorIds.msg_list_item_left_highlight_text_color))
      // This uses the same lookup as setFeatureText: the colour covers the first occurrence of the
      // daily-use phrase inside the description.
      val startDescriptionFeature = tempFullText.indexOf(getString(StringResourceIds.DAILY_USE))
      spannableDescription.setSpan(colorSpan, startDescriptionFeature, startDescriptionFeature+getString(StringResourceIds.DAILY_USE).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      it.text =spannableDescription
    }
  }
}
