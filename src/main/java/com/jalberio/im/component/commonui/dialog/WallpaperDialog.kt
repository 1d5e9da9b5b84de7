/*
 * Shows a dialog with choose, reset and cancel wallpaper options, passing the first two to an
 * OnClickListener and then closing. Cancel closes it without calling the listener.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.extension.onThrottledClick

@StabilityInferred(parameters = 0)
class WallpaperDialog(
    val listener: OnClickListener = object : OnClickListener {
        override fun onChooseClick() {}
        override fun onResetClick() {}
    }
) : CommonDialogFragment(){
    var root : View? = null

    lateinit var choose: TextView
    lateinit var reset: TextView
    lateinit var cancel: TextView



    // Keeps the inflated view in root and wires every option before returning it.
    override fun initView(inflater: LayoutInflater): View {
        root = inflater.inflate(LayoutRes2.dialog_wall_paper, null)
        choose = root!!.findViewById(ResourceIds.tv_wall_paper_choose)
        reset = root!!.findViewById(ResourceIds.tv_wall_paper_reset)
        cancel = root!!.findViewById(ResourceIds.tv_dialog_cancel)

        choose.onThrottledClick { chooseWallpaper() }
        reset.onThrottledClick  { resetWallpaper() }
        // Unlike the other two options, cancel uses a plain click listener with no throttling.
        cancel.setOnClickListener { dismissOnCancel(it) }
        return root!!
    }

    private fun dismissOnCancel(view: View) {
        dismiss()
    }

    private fun chooseWallpaper() {
        // The listener runs before dismiss, while the dialog is still attached.
        listener.onChooseClick()
        dismiss()
    }

    private fun resetWallpaper() {
        listener.onResetClick()
        dismiss()
    }

    interface OnClickListener {
        fun onChooseClick()
        fun onResetClick()
    }
}
