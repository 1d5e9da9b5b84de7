/*
 * Shows two registration choices and a cancel row. initView inflates the layout and finds the
 * three text views. Each choice calls its listener method and then dismisses; cancel only
 * dismisses.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.extension.clickWithDebounce

/**
 * With no listener given, both callbacks do nothing.
 */
class RegisterOptionsDialog(
    val listener: OnClickListener = object : OnClickListener {
        override fun onQrClick() {}
        override fun onMneClick() {}
    }
) :
    CommonDialogFragment() {
    lateinit var qr: TextView
    lateinit var mne: TextView
    lateinit var cancel: TextView
    lateinit var create: TextView
    // Null until initView inflates the layout; the later double bangs rely on that order.
    var root: View? = null

    interface OnClickListener {
        fun onQrClick()
        fun onMneClick()
    }


    override fun initView(inflater: LayoutInflater): View {
        root = inflater.inflate(LayoutRes2.dialog_register_options, null)
        qr = root!!.findViewById(ResourceIds.tv_login_options_qr)
        mne = root!!.findViewById(ResourceIds.tv_login_options_mne)
        cancel = root!!.findViewById(ResourceIds.tv_dialog_cancel)


        // The listener is called before dismiss, so it still runs while the dialog is attached.
        qr.clickWithDebounce{
            listener.onQrClick()
            dismiss()
        }
        mne.clickWithDebounce {
            listener.onMneClick()
            dismiss()
        }
        // Cancel uses a plain click listener without debounce.
        cancel.setOnClickListener {
            dismiss()
        }
        return root!!
    }
}
