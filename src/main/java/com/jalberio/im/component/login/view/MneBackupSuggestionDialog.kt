/*
 * Shows a full-width bottom sheet that displays a mnemonic phrase and offers a copy link. The
 * companion show creates it with the phrase and tags it by class name. onCreate picks a
 * full-screen style, onCreateView sizes and anchors the window, and initView binds the phrase and
 * wires the copy action. A theme-switch event re-runs refreshTheme.
 */
package com.jalberio.im.component.login.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.binding.MneBackupSuggestBinding
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.commonui.dialog.CommonDialogFragment
import com.jalberio.im.component.utils.ClipboardHelper
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setBottomOutlineRound
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.underlineText
import app.res2.StringResourceIds
import app.res2.StyleRes2

class MneBackupSuggestionDialog(private val mnemonic: String) :
  CommonDialogFragment() {
  /**
   * The framework uses this constructor when it recreates the fragment, so a restored instance
   * holds an empty phrase, and onCreate dismisses such instances.
   */
  constructor() : this("")

  companion object {
    fun show(
      fragmentManager: FragmentManager,
      mnemonic: String
    ) {
      // Returns early if the manager already holds a fragment under this tag, which keeps at most
      // one such dialog.
      if (fragmentManager.findFragmentByTag(MneBackupSuggestionDialog::class.java.simpleName)
        != null
      ) return
      val dialog = MneBackupSuggestionDialog(mnemonic)
      dialog.showDialogIfNotShown(
        fragmentManager,
        MneBackupSuggestionDialog::class.java.simpleName
      )
    }
  }

  lateinit var binding: MneBackupSuggestBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) dismissAllowingStateLoss()
    setStyle(
      DialogFragment.STYLE_NORMAL,
      StyleRes2.Dialog_FullScreen
    )
  }

  /**
   * Lets the back key and taps outside the sheet close the dialog. onCreateView calls it once the
   * window is set up.
   */
  override fun handleBackPressed() {
    dialog?.apply {
      setCancelable(true)
      setCanceledOnTouchOutside(true)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The title feature must be requested before content is added, so this runs before initView.
    dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog!!.window!!.apply {
      decorView.setPadding(0, 0, 0, 0)
      attributes = attributes.apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        val top = 70.dpToPx()
        // Height is the screen height plus the status bar height, minus a 70dp top gap. For example,
        // 2000px with 70dp = 210px at 3x density gives 1790px.
        val screenH = DimensionUtils.getScreenHeight() +
          ImmersionBar.getStatusBarHeight(this@MneBackupSuggestionDialog)
        height = screenH - top
        // Anchoring to the bottom leaves the 70dp gap above the sheet.
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        windowAnimations = StyleRes2.BottomDialogAnimation
      }
      // A default ColorDrawable is transparent, so the window background no longer covers the
      // sheet's rounded outline.
      setBackgroundDrawable(ColorDrawable())
    }
    handleBackPressed()
    return initView(inflater)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    refreshTheme()
    observeEvent<Boolean>(
      this,
      "event_theme_switched",
      Boolean::class.java
    ) { event -> event?.let { refreshTheme() } }
    super.onViewCreated(view, savedInstanceState)
  }

  override fun initView(inflater: LayoutInflater): View {
    binding = MneBackupSuggestBinding.inflate(inflater)
    binding.apply {
      mneList.mne = mnemonic
      root.setBottomOutlineRound(16.dpToPx())
      copy.underlineText()
      // Copying goes through a throttled click listener.
      copy.setThrottledClick { copyMnemonic(this) }
    }
    return binding.root
  }

  fun refreshTheme() {}

  private fun copyMnemonic(binding: MneBackupSuggestBinding) {
    // Copies the phrase as stored on the list view, which initView filled from the constructor
    // argument.
    ClipboardHelper.INSTANCE.copyText("", binding.mneList.mne)
    showToast(StringResourceIds.COPIED_TO_CLIPBORAD)
  }
}
