/*
 * Shows two login choices and a cancel row. Each choice calls the matching listener method and
 * then dismisses the dialog. Cancel only dismisses.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jalberio.im.component.utils.extension.setThrottledClick
import app.res2.LayoutRes2
import app.res2.ResourceIds

/**
 * The default listener ignores both clicks, so the dialog can be shown without a callback and
 * still closes on either choice.
 */
class LoginOptionsDialog(
    val listener: OnClickListener = object : OnClickListener {
        override fun onQrClick() {}
        override fun onMneClick() {}
    }
) : CommonDialogFragment() {
    lateinit var qr: TextView
    lateinit var mne: TextView
    lateinit var cancel: TextView

    var root: View? = null

    interface OnClickListener {
        fun onQrClick()
        fun onMneClick()
    }

    private fun handleQrClick() {
        // The listener is called before dismiss, so the callback runs while the dialog is still
        // attached.
        listener.onQrClick()
        dismiss()
    }

    private fun handleMneClick() {
        listener.onMneClick()
        dismiss()
    }

    private fun dismissDialog(view: View) {
        dismiss()
    }

    override fun initView(inflater: LayoutInflater): View {
        root = inflater.inflate(LayoutRes2.dialog_login_options, null)
        qr = root!!.findViewById(ResourceIds.tv_login_options_qr)
        mne = root!!.findViewById(ResourceIds.tv_login_options_mne)
        cancel = root!!.findViewById(ResourceIds.tv_dialog_cancel)

        qr.setThrottledClick {
            handleQrClick()
        }
        mne.setThrottledClick {
            handleMneClick()
        }


        // Cancel uses a plain click listener, unlike the throttled choice rows.
        cancel.setOnClickListener {
            dismissDialog(it)
        }

        return root!!
    }
}
