/*
 * Builds an options dialog for a web view with share, forward, save and cancel entries, where each
 * tap reports to the optional listener and then calls dismiss(). The forward and save rows are
 * shown or hidden from the constructor flags, while share and cancel stay as laid out.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf

class WebViewSettingsDialog(
    val path: String,
    val needForward: Boolean = true,
    val needSave: Boolean = true
) :
    CommonDialogFragment() {

    interface SettingsDialogCallback {
        fun onForwardClick()
        fun onShareClick()
        fun onSaveClick()
    }

    /**
     * Set by the host before the user taps. When it is null, taps still dismiss the dialog but
     * report nothing.
     */
    var listener: SettingsDialogCallback? = null


    override fun initView(inflater: LayoutInflater): View {

        val root = inflater.inflate(LayoutRes2.dialog_webview_setting, null)

        val shareTv = root.findViewById<TextView>(ResourceIds.tv_webview_share_file)
        val forwardTv = root.findViewById<TextView>(ResourceIds.tv_webview_forward_file)
        // The whole container row, not only its label, follows needForward, so turning the flag
        // off hides the forward entry's row.
        root.findViewById<View>(ResourceIds.view_webview_forward_file_container).apply {
            setVisibleIf(needForward)
        }
        val saveTv = root.findViewById<TextView>(ResourceIds.tv_webview_save_file)
        root.findViewById<View>(ResourceIds.view_webview_save_file_container).apply {
            setVisibleIf(needSave)
        }
        val cancelTv = root.findViewById<TextView>(ResourceIds.tv_dialog_cancel)

        // The listener is called before dismiss(), so the host handles the choice first.
        shareTv.setOnThrottledClickListener {
            listener?.onShareClick()
            dismiss()
        }

        forwardTv.setOnThrottledClickListener {
            listener?.onForwardClick()
            dismiss()
        }

        saveTv.setOnThrottledClickListener {
            listener?.onSaveClick()
            dismiss()
        }

        // Cancel only closes the dialog and sends no callback.
        cancelTv.setOnThrottledClickListener {
            dismiss()
        }

        return root

    }

}
