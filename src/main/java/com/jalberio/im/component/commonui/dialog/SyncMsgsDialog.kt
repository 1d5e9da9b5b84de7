/*
 * Displays a full-screen, non-cancellable dialog whose progress bar is set to 50. showDialog does
 * nothing for a null FragmentManager or when a fragment with the class-name tag already exists;
 * otherwise it applies the full-screen style before showing. onCreateView inflates the binding
 * that initView and initListener read, and onStart resizes the window once it exists.
 */
package com.jalberio.im.component.commonui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.binding.DialogSyncMsgsCriticalBinding
import app.res2.StyleRes2
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

class SyncMsgsDialog : DialogFragment() {

    companion object {

        fun showDialog(fm: FragmentManager?) {
            if (fm == null || fm.findFragmentByTag(SyncMsgsDialog::class.java.simpleName) != null) {
                return
            }
            val dialog = SyncMsgsDialog().apply {
                setStyle(STYLE_NORMAL, StyleRes2.Dialog_FullScreen)
                isCancelable = false
            }
            dialog.showDialogIfNotShown(fm, SyncMsgsDialog::class.java.simpleName)
        }
    }

    lateinit var bindingCritical: DialogSyncMsgsCriticalBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before initView and initListener, which read bindingCritical.
        bindingCritical = DialogSyncMsgsCriticalBinding.inflate(inflater)
        val view = bindingCritical.root
        initView()
        initListener()
        return view
    }

    private fun initView() {

    }

    private fun initListener() {
        // Progress is set once to 50 here, and nothing in this class changes it afterwards.
        bindingCritical.progress.setProgress(50)
    }

    override fun onStart() {
        super.onStart()
        // Window layout is done in onStart, after super, because the dialog's window exists by
        // then. Decor padding is zeroed only on the left and right, and the top and bottom are
        // kept.
        dialog?.window?.let { window ->
            window.decorView.setPadding(
                0,
                window.decorView.paddingTop,
                0,
                window.decorView.paddingBottom
            )
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            //设置window出现的动画
            val lp = window.attributes
            lp.gravity = Gravity.CENTER_HORIZONTAL
            lp.windowAnimations = StyleRes2.PopFadeAnimation
            // Setting attributes back applies the changed gravity and animation to the window.
            window.attributes = lp
        }
    }
}
