/*
 * Shows a bottom-anchored password check. onCreateView first sets up the window (no title, full
 * width, bottom gravity, animation, back handling) and stores a new verify timestamp, then
 * initView inflates the layout, binds the view fields and attaches listeners. Typing hides the
 * warning and updates the selected state of the divider and confirm views. Verify checks the text
 * with LoginRepository.verifyPasscode, dismissing on a match and showing the warning otherwise.
 * The outcome reaches PasswordVerifyHelper in onDestroy, and the companion flag tracks whether an
 * instance is alive and not yet dismissed.
 */
package com.jalberio.im.component.commonui.dialog

import logging.Logger
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.PasswordVerifyHelper
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getPasswordVerifyTimestamp
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.setPasswordVerifyTimestamp
import unnamed.LoginRepository

class DialogVerifyPassword : CommonDialogFragment() {

    /**
     * Stays false unless a verify succeeds, so skipping reports false when onDestroy runs.
     */
    var success: Boolean = false

    var info: View? = null
    var skip: View? = null
    var confirmContainer: View? = null
    var warning: View? = null

    var edit: EditText? = null
    var editDivider: View? = null

    private fun initListener() {
        // The view fields must already be assigned, which is why initView calls this only after
        // binding them.
        confirmContainer?.setThrottledClickListener { onVerifyClick() }
        skip?.setThrottledClickListener { onSkipClick() }
        info?.setThrottledClickListener { showPasswordPrompt() }
    }

    private fun showPasswordPrompt() {
        // Opens a separate alert that explains the prompt, with its layout replaced after show().
        AlertDialog.Builder(requireContext()).apply {
            setCancelable(true)
        }.create().apply {
            show()

            this.setContentView(LayoutInflater.from(requireContext()).inflate(LayoutRes2.dialog_bp_deposit_prompt, null).apply {
                findViewById<TextView>(ResourceIds.desc).text = getString(StringResourceIds.VERIFY_YOUR_PASSWORD_PROMPT)
            })
            window?.apply {
                // ColorDrawable(0) is fully transparent, so only the inflated layout's own
                // background shows.
                setBackgroundDrawable(ColorDrawable(0))
                setLayout(320.dpToPx(), WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    private fun ignoreKeyEvent(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
        return false
    }

    private fun onSkipClick() {
        dismiss()
    }

    private fun onVerifyClick() {
        // A null EditText or text is checked as an empty string.
        success = LoginRepository.verifyPasscode(edit?.text?.toString() ?: "")
        if (success) {
            dismiss()
        } else {
            // The warning stays visible until the next text change hides it.
            warning?.setVisible(true)
        }
    }

    override fun handleBackPressed() {
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Returning false leaves key events unconsumed, but with cancelable set to false,
            // neither back nor an outside tap closes the dialog. Only skip or a successful verify
            // closes it.
            setOnKeyListener { di, i, event ->
                this@DialogVerifyPassword.ignoreKeyEvent(di, i, event)
            }
        }
    }

    override fun initView(inflater: LayoutInflater): View {
        return inflater.inflate(LayoutRes2.dialog_verify_password, null).also { root ->
            info = root.findViewById(ResourceIds.info)
            skip = root.findViewById(ResourceIds.skip)
            confirmContainer = root.findViewById(ResourceIds.confirm_container)
            confirmContainer?.isSelected = false
            edit = root.findViewById(ResourceIds.edit)
            editDivider = root.findViewById(ResourceIds.enter_divider)
            warning = root.findViewById(ResourceIds.warning)

            edit?.addTextChangeListener { text ->
                with(text) {
                    warning?.setVisible(false)
                    editDivider?.isSelected = length > 0
                    // The selected state only changes how confirm looks; onVerifyClick still runs
                    // at any length.
                    confirmContainer?.isSelected = length >= 6
                }
            }
        }.also {
            initListener()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // DialogFragment creates the dialog before onCreateView, so the window can be set up here
        // before the content is inflated.
        dialog!!.also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.window!!.also { dialogWindow ->
                dialogWindow.decorView.setPadding(0, 0, 0, 0)
                val lp = dialogWindow.attributes

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

                // 设置dialog相对活动底部居中
                lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

                // 设置动效
                lp.windowAnimations = animation

                dialogWindow.attributes = lp

                // 设置窗口背景
                dialogWindow.setBackgroundDrawable(ColorDrawable())

                // 设置监听系统back事件
                handleBackPressed()

                // Logs the old timestamp before the next line overwrites it, so these two steps
                // must keep this order.
                Logger.debug("password verify ready to show, update latest timestamp [${getPasswordVerifyTimestamp()}] -> ${DateFormatter.format(getPasswordVerifyTimestamp(), DateFormatter.Template.STRING_WHOLE)}")

                setPasswordVerifyTimestamp()
            }
        }
        return initView(inflater)
    }

    override fun onDestroy() {
        // Reports the result before super.onDestroy, after any dismiss has already happened.
        PasswordVerifyHelper.INSTANCE.updateVerifyDuration(success)
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogShow = false
    }

    companion object {
        /**
         * The flag is shared by all instances. It is set when an instance is constructed, not when
         * it is shown, and cleared on any dismiss.
         */
        var dialogShow = false
    }

    init {
        dialogShow = true
    }
}
