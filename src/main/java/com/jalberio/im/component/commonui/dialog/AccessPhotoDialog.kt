/*
 * A dialog with three actions: grant photo access, reset and cancel. initView inflates the layout,
 * finds the three text views and wires their clicks. The first two actions call the listener and
 * then dismiss, while cancel only dismisses. The default listener does nothing, so a dialog built
 * without one just closes.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.extension.setThrottledClickListener

class AccessPhotoDialog(
    val listener: OnClickListener = object : OnClickListener {
        override fun onAccessPhoto() {}
        override fun onResetClick() {}
    }
) : CommonDialogFragment() {
    lateinit var accessPhotos: TextView
    lateinit var reset: TextView
    lateinit var cancel: TextView
    // initView sets root, and the lateinit views can only be used after it has run.
    var root: View? = null

    override fun initView(inflater: LayoutInflater): View {
        root = inflater.inflate(LayoutRes2.dialog_access_photos, null)
        accessPhotos = root!!.findViewById(ResourceIds.tv_access_photos)
        reset = root!!.findViewById(ResourceIds.tv_reset)
        cancel = root!!.findViewById(ResourceIds.tv_dialog_cancel)

        // Throttled listeners guard the two actions that reach the listener against repeated taps;
        // cancel uses a plain listener.
        accessPhotos.setThrottledClickListener { handleAccessPhotosClick() }

        reset.setThrottledClickListener { handleResetClick() }

        cancel.setOnClickListener { view -> handleCancelClick(view) }

        return root!!
    }

    // The listener is told first, then the dialog is dismissed.
    private fun handleAccessPhotosClick() {
        listener.onAccessPhoto()
        dismiss()
    }

    private fun handleResetClick() {
        listener.onResetClick()
        dismiss()
    }

    private fun handleCancelClick(view: View) {
        dismiss()
    }

    interface OnClickListener {
        fun onAccessPhoto()
        fun onResetClick()
    }
}
