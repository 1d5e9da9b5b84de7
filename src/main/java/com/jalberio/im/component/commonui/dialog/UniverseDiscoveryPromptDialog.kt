/*
 * Shows a cancelable prompt dialog built from a single layout, adding it to a FragmentManager only
 * when no fragment already sits under its tag. showDialog builds the instance, applies a
 * full-screen style and hands it to showDialogIfNotShown. Once the dialog window exists, onStart
 * pads the decor view 30dp on the left and right, stretches the window to full width with
 * wrap-content height, centers it horizontally and sets a fade animation.
 */
package com.jalberio.im.component.commonui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.res2.LayoutRes2
import app.res2.StyleRes2
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

class UniverseDiscoveryPromptDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent, so the window size and position are set in
        // onStart instead.
        return inflater.inflate(LayoutRes2.dialog_univ_discovery_prompt, null)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window only exists after super.onStart, which is why the window layout is
        // applied here.
        dialog?.window?.let { window ->
            val horizontalPadding = 30.dpToPx()
            val contentView = window.decorView
            contentView.setPadding(
                horizontalPadding,
                contentView.paddingTop,
                horizontalPadding,
                contentView.paddingBottom
            )
            // This object only carries the MATCH_PARENT and WRAP_CONTENT values that are passed to
            // setLayout.
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setLayout(layoutParams.width, layoutParams.height)
            val wParams: WindowManager.LayoutParams = window.attributes
            wParams.gravity = Gravity.CENTER_HORIZONTAL
            wParams.windowAnimations = StyleRes2.PopFadeAnimation
            // Assigning the attributes back is what applies the changed gravity and animation to
            // the window.
            window.attributes = wParams
        }
    }

    companion object {

        fun showDialog(fm: FragmentManager) {
            val tag = UniverseDiscoveryPromptDialog::class.java.simpleName
            // The tag is the class's simple name, so a second call is ignored while an instance is
            // still in the manager.
            if (fm.findFragmentByTag(tag) != null) return
            val dialog = UniverseDiscoveryPromptDialog()
            dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleRes2.Dialog_FullScreen)
            dialog.isCancelable = true
            showDialogIfNotShown(dialog, fm, tag)
        }

    }

}
