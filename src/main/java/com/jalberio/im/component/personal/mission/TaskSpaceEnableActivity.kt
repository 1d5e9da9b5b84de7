/*
 * Asks the user whether to turn the space on, showing an introduction with one phrase in bold, and
 * saves the answer through ProfileRepository before closing. onCreate sets the lazily inflated
 * binding as the content view, then initView styles the card and wires both buttons. Each button
 * launches a main-thread coroutine that writes true or false, disables both buttons and finishes
 * with the exit transition. If the write throws, the error is only logged and the screen stays
 * open with both buttons still enabled.
 */
package com.jalberio.im.component.personal.mission

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import app.binding.TaskSpaceEnableBinding
import app.res2.StringResourceIds
import logging.Logger
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.commonui.textview.CustomTypefaceSpan
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setBottomOutlineRound
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TaskSpaceEnableActivity : BaseActivity()   {

    /**
     * Lazy, so inflation waits until the first read in onCreate, when layoutInflater can be used.
     */
    val binding: TaskSpaceEnableBinding by lazy { inflateBinding() }

    private fun initView(){
        val viewBinding = binding
        viewBinding.bottomCard.setBottomOutlineRound(
            radius = 44.dpToPx()
        )

        val introductionText = getString(StringResourceIds.ENABLE_SPACE_INTRODUCTION_ANDROID)
        val highlightText = getString(StringResourceIds.ENABLE_SPACE_INTRODUCTION_HIGHLIGHT_ANDROID)
        // getFont can return null, so the span falls back to the platform bold typeface.
        val boldFont = ResourcesCompat.getFont(this, R.font.manrope_bold)
        // Render the highlighted part of the introduction in bold
        viewBinding.desc.text = SpannableString(introductionText).apply {
            // If highlightText is missing, indexOf gives -1, so the start is clamped to 0 and the
            // end becomes length minus one. For example, a missing 5-character highlight bolds
            // characters 0 to 3.
            setSpan(
                CustomTypefaceSpan("", boldFont ?: android.graphics.Typeface.DEFAULT_BOLD),
                introductionText.indexOf(highlightText).coerceAtLeast(0),
                introductionText.indexOf(highlightText) + highlightText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        viewBinding.yesButton.setThrottledClickListener {
            enableSpace(viewBinding)
        }

        viewBinding.noButton.setThrottledClickListener {
            disableSpace(viewBinding)
        }
    }

    private fun inflateBinding(): TaskSpaceEnableBinding {
        return TaskSpaceEnableBinding.inflate(layoutInflater)
    }

    private fun enableSpace(viewBinding: TaskSpaceEnableBinding) {
        lifecycleScope.launch (Dispatchers.Main){
            // When the process is reported killed, the coroutine returns before writing the flag
            // or finishing.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                ProfileRepository.updateSpaceEnable(true)
                // Buttons are disabled only after a successful write, which blocks a second answer
                // during the exit transition.
                viewBinding.yesButton.isEnabled=false
                viewBinding.noButton.isEnabled=false
                finishAfterTransition()
            } catch (e: Exception) {
                e.printStackTrace()
                // A null message is logged as an empty string.
                Logger.log(e.message?:"")
            }
        }
    }

    private fun disableSpace(viewBinding: TaskSpaceEnableBinding) {
        lifecycleScope.launch (Dispatchers.Main){
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                ProfileRepository.updateSpaceEnable(false)
                viewBinding.yesButton.isEnabled=false
                viewBinding.noButton.isEnabled=false
                finishAfterTransition()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e.message?:"")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
    }

    override fun setStatusBar() {
        ImmersionBar.with(this, false).apply {
            // Passing false keeps status bar icons light rather than dark.
            statusBarDarkFont(false)
            navigationBarColorInt(com.jalberio.im.component.utils.extension.getNavigationBarColor())
            init()
        }
    }
}
