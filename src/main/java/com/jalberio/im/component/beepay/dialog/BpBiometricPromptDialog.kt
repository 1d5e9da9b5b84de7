/*
 * Shows a non-cancelable alert that asks whether to turn on biometric payment and reports the
 * answer through the onEnable or onCancel callback given to the constructor. initView inflates the
 * layout, and its OK and cancel buttons each dismiss the dialog before running their callback.
 * onCreateDialog blocks cancelling by back key or outside touch. Every dismissal, whatever its
 * cause, sets isBiometricPromptShown to true.
 */
package com.jalberio.im.component.beepay.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.dialog.CommonAlertDialogFragment
import com.jalberio.im.component.utils.extension.isBiometricPromptShown
import com.jalberio.im.component.utils.extension.setThrottledClick

class BpBiometricPromptDialog(private val onEnable:()->Unit,private val onCancel:()->Unit):
    CommonAlertDialogFragment(){

    /**
     * Used when the system recreates the fragment; its callbacks do nothing, which is why onCreate
     * drops any restored instance.
     */
    constructor() : this({}, {})

    private var dialogView:View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun initView(inflater: LayoutInflater): View {
        dialogView = layoutInflater.inflate(LayoutRes2.dialog_biometric_prompt,null)
        // The formatted resource string receives a fixed label, and a trailing question mark is
        // appended.
        dialogView?.findViewById<TextView>(ResourceIds.title)?.text = getString(StringResourceIds.ENABLE_PAY_WITH_FACEID).format("Face Recognition/Fingerprint")+"?"
        dialogView?.findViewById<View>(ResourceIds.ok)?.setThrottledClick {
            handleEnable()
        }
        dialogView?.findViewById<View>(ResourceIds.cancel)?.setThrottledClick {
            handleCancel()
        }
        // The view was inflated and assigned just above, so it is non-null here.
        return dialogView!!
    }

    private fun handleEnable(){
        dismissAllowingStateLoss()
        onEnable.invoke()
    }

    private fun handleCancel(){
        dismissAllowingStateLoss()
        onCancel.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This also runs when onCreate dismisses a restored instance, so that case marks the
        // prompt as shown too.
        isBiometricPromptShown = true
    }

    private fun passKeyEvent(dialogInterface: DialogInterface, keyCode: Int,keyEvent: KeyEvent):Boolean{
        // Returning false leaves every key unconsumed; the back key still does not close the
        // dialog because isCancelable is false.
        return false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
         dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            passKeyEvent(dialogInterface,keyCode,keyEvent)
        }
        return dialog
    }

}
