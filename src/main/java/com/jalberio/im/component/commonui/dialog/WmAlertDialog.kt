/*
 * Shows a two-button alert whose title and detail lines are hidden when null or empty. Each button
 * runs its optional action and then dismisses with state loss allowed. When alertCancelable is
 * false, outside touches and the back key cannot cancel it. showOnce builds and shows the alert
 * under the class-name tag only if no fragment with that tag is already in the manager.
 */
package com.jalberio.im.component.commonui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import app.binding.AlertDialogBinding
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

class WmAlertDialog(
    val titleText: String? = "",
    val detailText: String? = "",
    val leftText: String,
    val leftAction: (() -> Unit)? = null,
    val rightText: String,
    val rightAction: (() -> Unit)? = null,
    var alertCancelable: Boolean = true
) : CommonAlertDialogFragment() {

    lateinit var binding: AlertDialogBinding

    override fun initView(inflater: LayoutInflater): View {
        binding = AlertDialogBinding.inflate(inflater)
        binding = binding.apply {
            alertTitle.text = titleText
            alertDetail.text = detailText
            // titleText and detailText default to the empty string, so an alert built without them
            // shows only the two buttons.
            alertTitle.setVisibleIf(!titleText.isNullOrEmpty())
            alertDetail.setVisibleIf(!detailText.isNullOrEmpty())

            alertLeft.text = leftText
            alertRight.text = rightText

            // The action runs before dismissAllowingStateLoss, which does not throw when the tap
            // lands after the host's state has been saved.
            alertLeft.setOnThrottledClickListener { leftAction?.invoke(); dismissAllowingStateLoss() }
            alertRight.setOnThrottledClickListener { rightAction?.invoke(); dismissAllowingStateLoss() }
        }
        // Cancelable alerts keep the dialog defaults, and only the false case changes them.
        if (!alertCancelable) {
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setOnKeyListener(::ignoreBackKey)
        }
        return binding.root
    }

    companion object {
        fun showOnce(
            fm: FragmentManager,
            titleText: String? = "",
            detailText: String? = "",
            leftText: String,
            leftAction: (() -> Unit)? = null,
            rightText: String,
            rightAction: (() -> Unit)? = null,
            alertCancelable: Boolean = true
        ) {
            // A request made while an alert is already under the tag is dropped, not queued, so
            // its texts and actions are never shown.
            if (fm.findFragmentByTag(WmAlertDialog::class.java.simpleName) != null) return
            WmAlertDialog(
                titleText = titleText,
                detailText = detailText,
                leftText = leftText,
                leftAction = leftAction,
                rightAction = rightAction,
                rightText = rightText,
                alertCancelable = alertCancelable
            ).showDialogIfNotShown(fm, WmAlertDialog::class.java.simpleName)
        }

        /**
         * Returning false consumes no key and leaves back to the dialog's own handling, which does
         * not cancel a dialog set non-cancelable.
         */
        private fun ignoreBackKey(dialogInterface: DialogInterface?, i: Int, keyEvent: KeyEvent?): Boolean = false
    }

}
