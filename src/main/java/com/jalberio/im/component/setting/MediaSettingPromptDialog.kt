/*
 * Shows a confirmation dialog with a description and ok/cancel buttons: ok runs onEnable, cancel
 * runs the optional onCancel, and both then dismiss. Back and outside touches cannot dismiss it,
 * so the two buttons are the only way to close it. The callbacks exist only as constructor fields,
 * so the no-arg constructor gives empty text and no-op actions, and a fragment rebuilt from saved
 * state dismisses itself in onCreate.
 */
package com.jalberio.im.component.setting

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.dialog.CommonAlertDialogFragment

class MediaSettingPromptDialog(private val desc: String,
                               private val onCancel: (() -> Unit)? = null,
                               private val onEnable: () -> Unit) : CommonAlertDialogFragment() {
    /**
     * Gives an empty description and a no-op onEnable, so a recreated instance would do nothing on
     * confirm.
     */
    constructor() : this("", null, {})

    private var contentView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-null saved state means the fragment was restored and its callbacks are lost, so it
        // closes itself at once.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun initView(inflater: LayoutInflater): View {
        // The desc, ok and cancel views are found with safe calls, so a missing view is skipped;
        // the final contentView!! relies on inflate returning a view.
        contentView = layoutInflater.inflate(LayoutRes2.dialog_media_setting_prompt, null)
        contentView?.let {
            it.findViewById<TextView>(ResourceIds.desc)?.let { descView ->
                descView.text = desc
            }
        }
        contentView?.findViewById<View>(ResourceIds.ok)?.setOnClickListener {
            onConfirmClick(it)
        }
        contentView?.findViewById<View>(ResourceIds.cancel)?.setOnClickListener {
            onCancelClick(it)
        }
        return contentView!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The soft keyboard is kept hidden while the dialog is shown.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        // Returns false for every key, so no key is consumed here; with isCancelable false, back
        // does not close the dialog.
        dialog.setOnKeyListener { di, keyCode, event ->
            return@setOnKeyListener false
        }
        return dialog
    }

    /**
     * The callback runs before dismissal, so the caller's change happens while the dialog is still
     * attached.
     */
    private fun onConfirmClick(view: View) {
        onEnable.invoke()
        dismissAllowingStateLoss()
    }

    private fun onCancelClick(view: View) {
        onCancel?.invoke()
        dismissAllowingStateLoss()
    }
}
