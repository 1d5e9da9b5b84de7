/*
 * Shows a centered, full-width notice recommending Wi-Fi, with the word Wi-Fi set in a bold font
 * and one OK button that closes it. The back key and outside touches cannot close it, so OK is the
 * way out. Building the view sets LoginRepository.wifiDialogPresented. showOnce checks that flag
 * and looks for a fragment already under the class-name tag, so after the first display, later
 * showOnce calls do nothing while the flag stays true.
 */
package com.jalberio.im.component.commonui.dialog

import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import app.binding.WifiDialogBinding
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.textview.CustomTypefaceSpan
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.R
import unnamed.LoginRepository

class WifiDialog : CommonDialogFragment() {

    lateinit var binding: WifiDialogBinding

    override fun handleBackPressed() {
        // Cancelable false stops back presses and outside taps from cancelling. The key listener
        // also swallows every key before the dialog's own handling sees it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener(::consumeBackKey)
    }

    override fun initView(inflater: LayoutInflater): View {
        // Turns window animations off and sets the width to MATCH_PARENT on the window's attribute
        // object. The block is skipped when dialog is null.
        dialog?.window?.let {
            it.setWindowAnimations(0)
            it.setGravity(Gravity.CENTER)
            val wmLayoutParams: WindowManager.LayoutParams = it.attributes
            wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        binding = WifiDialogBinding.inflate(inflater)
        handleBackPressed()
        binding.ok.setOnThrottledClickListener {
            dismiss()
        }

        val sourceString = getString(StringResourceIds.WIFI_IS_RECOMMENDED)
        val font = ResourcesCompat.getFont(requireContext(), R.font.manrope_bold)
        // Render the "Wi-Fi" part of the message in bold
        binding.desc.text = SpannableStringBuilder(sourceString).apply {
            // The span starts at the first "Wi-Fi" and ends five characters later, the length of
            // that word. If the word starts at index 12, the span covers 12 to 17.
            setSpan(
                CustomTypefaceSpan("", font!!),
                sourceString.indexOf("Wi-Fi"),
                sourceString.indexOf("Wi-Fi") + 5,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // Set each time the view is built, which is what makes showOnce refuse later requests.
        LoginRepository.wifiDialogPresented = true
        return binding.root
    }

    companion object {
        fun showOnce(fm: FragmentManager) {
            val fragment = fm.findFragmentByTag(WifiDialog::class.java.simpleName)
            // Both checks are needed: the tag lookup stops a second copy while one is attached,
            // and the flag stops it being shown again after the first has closed.
            if (fragment == null && !LoginRepository.wifiDialogPresented) {
                val dialog = WifiDialog()
                dialog.showDialogIfNotShown(fm, WifiDialog::class.java.simpleName)
            }
        }

        // Consumes every key event so the dialog cannot be closed with the back key
        private fun consumeBackKey(dialogInterface: DialogInterface?, i: Int, keyEvent: KeyEvent?): Boolean = true

    }

    override fun onStart() {
        super.onStart()
    }

}
