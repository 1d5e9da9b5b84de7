/*
 * Shows a deposit prompt whose description text depends on the chosen BeepayCategory. showDialog
 * is the entry point: it does nothing if a fragment tagged with the class's simple name is already
 * in the manager. Otherwise it applies a normal style with the full-screen theme, makes the dialog
 * cancelable and shows it under that tag. onCreateView fills in the description with one string
 * per category. onStart runs once the dialog's window exists, and it sizes and positions that
 * window.
 */
package com.jalberio.im.component.commonui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleRes2
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

class BpDepositPromptDialog(val category: BeepayCategory) : DialogFragment() {
    lateinit var confirm: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(LayoutRes2.dialog_bp_deposit_prompt, null)
        val descText = root.findViewById<TextView>(ResourceIds.desc)

        // Each category listed maps to its own detail string, and the text is set before the view
        // is returned.
        when (category) {
            BeepayCategory.BTC -> descText.text = getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_BTC_DETAIL)
            BeepayCategory.ETH -> descText.text = getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_ETH_DETAIL)
            BeepayCategory.USDC -> descText.text = getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_USDC_DETAIL)
            BeepayCategory.USDT -> descText.text = getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_USDT_DETAIL)
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        // This is horizontal padding in dp: on a 3x-density screen, 30 dp becomes 90 px on each
        // side, while the top and bottom padding keep their current values.
        val padding = 30
        val dialog = dialog
        if (null != dialog) {
            val window = dialog.window
            if (null != window) {
                window.decorView.setPadding(
                    dpToPx(padding), window.decorView.paddingTop,
                    dpToPx(padding), window.decorView.paddingBottom
                )
                // The window spans the full width minus that side padding, and is only as tall as
                // its content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                val params: WindowManager.LayoutParams = window.attributes
                params.gravity = Gravity.CENTER_HORIZONTAL
                // Zero clears any window animation, so the dialog appears without one.
                params.windowAnimations = 0
                window.attributes = params
            }
        }
    }

    companion object {
        fun showDialog(fm: FragmentManager, category: BeepayCategory) {
            if (fm.findFragmentByTag(BpDepositPromptDialog::class.java.simpleName) != null) {
                return
            }

            val dialog = BpDepositPromptDialog(category)
            // setStyle must be called before show, because the style is read when the dialog is
            // created.
            dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleRes2.Dialog_FullScreen)
            dialog.isCancelable = true
            dialog.showDialogIfNotShown(fm, BpDepositPromptDialog::class.java.simpleName)
        }
    }
}
