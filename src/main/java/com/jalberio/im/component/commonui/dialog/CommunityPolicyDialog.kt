/*
 * Centred policy notice that only its confirm button can close. showDialog creates it with a
 * full-screen style and makes it non-cancelable, so back presses and outside touches do nothing.
 * showDialog also returns early when a fragment tagged with the class's simple name is already
 * registered. onCreateView inflates the layout, finds the confirm view and wires a debounced
 * dismiss, and onStart then sizes and animates the window.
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
import app.res2.ResourceIds
import app.res2.StyleRes2

import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

class CommunityPolicyDialog : DialogFragment() {

    /**
     * Assigned in initView during onCreateView. Reading it before then throws, because it is
     * lateinit.
     */
    lateinit var confirm: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(LayoutRes2.dialog_community_policy, null)
        initView(v)
        initListener()
        return v
    }


    private fun initView(v: View) {
        confirm = v.findViewById(ResourceIds.tv_policy_confirm_button)
    }

    private fun initListener() {
        confirm.clickWithDebounce {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window?.apply {
                // The window matches the parent width, so 30 dp of padding on each side makes the
                // content narrower than the screen, while the vertical padding stays as it was.
                decorView.setPadding(30.dpToPx(), decorView.paddingTop, 30.dpToPx(), decorView.paddingBottom)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                attributes?.apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    windowAnimations = StyleRes2.PopFadeAnimation
                    // Writing the edited attributes back is what applies the gravity and animation
                    // to the window.
                    setAttributes(this)
                }
            }
        }
    }

    companion object {
        fun showDialog(fm: FragmentManager) {
            // The tag is the class's simple name, the same tag passed to showDialogIfNotShown
            // below.
            if (fm.findFragmentByTag(CommunityPolicyDialog::class.java.simpleName) != null) {
                return
            }
            CommunityPolicyDialog().apply {
                setStyle(DialogFragment.STYLE_NORMAL, StyleRes2.Dialog_FullScreen)
                // Non-cancelable, so the confirm button is the only way to close the dialog.
                isCancelable = false
            }.showDialogIfNotShown(fm, CommunityPolicyDialog::class.java.simpleName)
        }
    }
}
