/*
 * Shows a full-window dialog that cannot be cancelled and offers only a restart button. showDialog
 * builds the dialog with the FullScreenCriticalUpdate style and cancelling disabled, then shows it
 * under its class-name tag. onCreateView inflates the binding and wires the restart button.
 * onStart then sizes the window. Restarting launches BootActivity and then kills the current
 * process.
 */
package com.jalberio.im.component.commonui.dialog

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.binding.DialogNetworkUpdateCriticalBinding
import app.res2.StyleRes2
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.invokeThrottled
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

/**
 * 网络更新弹窗
 */
class NetworkUpdateDialog : DialogFragment() {

    /**
     * This field is assigned in onCreateView, and initListener reads it, so the listener must be
     * wired after inflation.
     */
    lateinit var bindingCritical: DialogNetworkUpdateCriticalBinding

    private fun initView() {

    }

    private fun initListener() {
        bindingCritical.restart.invokeThrottled {
            restartApp()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        bindingCritical = DialogNetworkUpdateCriticalBinding.inflate(inflater)
        val view = bindingCritical.root

       initView()
        initListener()
        return view
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog is created, which is why the sizing happens in
        // onStart and is skipped if the window is null.
        dialog?.also {
            val window = it.window ?: return
            // Thirty-five dp of left and right padding on the decor view keeps the content inset,
            // even though the layout below fills the whole screen.
            val padding = 35.dpToPx()
            window.decorView.setPadding(padding, window.decorView.paddingTop, padding, window.decorView.paddingBottom)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window.attributes = window.attributes.apply {
                gravity = Gravity.CENTER_HORIZONTAL
                //窗口动画
                windowAnimations = StyleRes2.PopFadeAnimation
            }
        }
    }

    private fun restartApp() {
        val i = Intent(context, BootActivity::class.java)
        // The new-task flag starts BootActivity as the root of a fresh task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        requireContext().startActivity(i)
        // Killing the process must come after startActivity has been called, so that the launch
        // request is issued before the app goes away.
        Process.killProcess(Process.myPid())
    }

    companion object {
        fun showDialog(fm: FragmentManager?) {
            // A null manager means there is nothing to attach to, so the call does nothing.
            if (fm == null) return
            if (fm.findFragmentByTag(NetworkUpdateDialog::class.java.simpleName) != null) return
            val dialog = NetworkUpdateDialog()
            val dialogStyle = StyleRes2.FullScreenCriticalUpdate
            dialog.setStyle(DialogFragment.STYLE_NORMAL, dialogStyle)
            // With cancelling disabled, back presses and outside touches leave the dialog open, so
            // the restart button is the only way out.
            dialog.isCancelable = false
            dialog.showDialogIfNotShown(fm, NetworkUpdateDialog::class.java.simpleName)
        }
    }
}
