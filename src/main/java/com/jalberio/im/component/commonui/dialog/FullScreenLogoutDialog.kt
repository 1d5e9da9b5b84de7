/*
 * Shows a full-screen dialog that counts down ten seconds and then signs the user out, unless the
 * user taps the ignore button and confirms with a password. onCreateView finds the views, wires
 * the listeners, starts the countdown once the dialog is resumed, and observes the view model's
 * cancelLogoutResult. The password goes to DevicesViewModel.cancelLogout, and its Boolean answer
 * comes back through that observer. A wrong-password counter shared by those callbacks forces
 * sign-out when it reaches zero. Sign-out runs LoginRepository.logout on the IO dispatcher in the
 * host activity's scope, then restarts the login task on the main thread.
 */
package com.jalberio.im.component.commonui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import logging.Logger
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.setting.model.DevicesViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.core.BaseActivity
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleRes2
import statusbar.StatusBarUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.LoginRepository

class FullScreenLogoutDialog : DialogFragment() {
    lateinit var ignoreContainer: View
    lateinit var passwordContainer: View
    lateinit var ignore: CommonButton
    lateinit var avatar: CircleImageView
    lateinit var name: TextView
    lateinit var editPassword: EditText
    lateinit var confirm: View
    lateinit var logout: TextView
    lateinit var wrongTip: TextView
    lateinit var line: View
    /**
     * Attempts left: starts at 3, drops by one for each rejected password and is never reset, so
     * three wrong entries in total sign the user out.
     */
    var maxPasswordErrorCount = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, so it is called in onCreate rather than
        // in onCreateView.
        setStyle(STYLE_NORMAL, StyleRes2.DialogTheme)
    }

    val model: DevicesViewModel by viewModels({ this })
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutRes2.dialog_device_remote_logout, container, false)
        // initView must run first because the listener and view model steps read the lateinit
        // views it assigns.
        view.also {
            initView(it)
            initListener()
            initViewModel()
            handleBackPressed()
            // The third argument is true only when dark mode is off.
            StatusBarUtils.setStatusBarColor(dialog?.window!!, ThemeUtils.getThemeColor(ColorIds.status_bg_color), !ThemeUtils.isDarkMode())
        }
        // resize the dialog when the soft keyboard is shown
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return view
    }

    private fun handleBackPressed() {
        // Back presses and outside taps cannot close the dialog; only a correct password (dismiss)
        // or sign-out ends it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener { d, keyCode, event -> onBackKey(d, keyCode, event) }
    }

    /**
     * Runs ten one-second ticks; it is started in initViewModel and cancelled by the ignore button
     * and by onDetach.
     */
    private val timer = object : CountDownTimer(10 * 1000, 1000) {
        override fun onFinish() {
            ignore.isEnabled = false
            // Disabling ignore first stops the user from switching to the password step while
            // sign-out is under way.
            performLogout()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates the seconds, so 9400 ms left shows 9.
            ignore.text = String.format(getString(StringResourceIds.MY_DEVICES_LOG_OUT_COUNTDOWN), (millisUntilFinished / 1000).toString())
        }
    }

    private fun onBackKey(d: DialogInterface?, key: Int, event: KeyEvent?): Boolean {
        // Returning true consumes every back key event, both down and up, so the dialog never acts
        // on it; other keys fall through.
        return key == KeyEvent.KEYCODE_BACK
    }

    private fun initListener() {
        confirm.setOnClickListener(::onConfirmClick)
        ignore.setOnClickListener(::onIgnoreClick)
        logout.setOnClickListener(::onLogoutClick)

        editPassword.apply {
            setOnFocusChangeListener { _, hasFocus -> line.isSelected = hasFocus }

            addTextChangeListener {
                // Selection only changes the button's look once six characters are typed; the
                // click handler still sends shorter passwords.
                confirm.isSelected = text.length >= 6
            }

            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        // Done sends the password the same way the confirm button does.
                        performCancel()
                    }
                }
                // Returning false leaves the IME's default action handling in place.
                false
            }
        }
    }

    private fun initView(view: View) {
        ignoreContainer = view.findViewById(ResourceIds.view_dialog_device_remote_logout_ignore_container)
        passwordContainer = view.findViewById(ResourceIds.view_dialog_device_remote_logout_password_container)
        ignore = view.findViewById(ResourceIds.tv_dialog_device_remote_logout_ignore)
        avatar = view.findViewById(ResourceIds.iv_dialog_device_remote_logout_avatar)
        loadAvatar(avatar)
        name = view.findViewById(ResourceIds.tv_dialog_device_remote_logout_user_name)
        editPassword = view.findViewById(ResourceIds.ed_logout_pass_code)
        wrongTip = view.findViewById(ResourceIds.tv_tips_wrong_password)
        confirm = view.findViewById(ResourceIds.tv_dialog_device_remote_logout_confirm)

        line = view.findViewById(ResourceIds.view_login_enter_line)
        logout = view.findViewById(ResourceIds.view_dialog_device_remote_logout_log_out)
        val spannableString = SpannableString(getString(StringResourceIds.LOGOUT_ENTRANCE))
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        logout.text = spannableString
    }

    private fun initViewModel() {
        // When the app is flagged invalid, no countdown starts, no name is shown and password
        // results are not observed.
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        // Waiting until resume keeps the countdown from starting before the dialog is on screen.
        lifecycleScope.launchWhenResumed {
            timer.start()
            name.text = LoginRepository.currentUserName
        }
        // Bound to the view lifecycle, so the observer stops when the dialog's view is destroyed.
        model.cancelLogoutResult.observe(viewLifecycleOwner, ::onCancelLogoutResult)
    }

    private fun onCancelLogoutResult(result: Boolean) {
        performCancelResult(result)
    }

    private fun onConfirmClick(v: View) {
        performCancel()
    }

    private fun performCancel() {
        model.cancelLogout(this.editPassword.text.toString())
    }

    private fun performCancelResult(result: Boolean) {
        if (result) {
            wrongTip.visibility = View.INVISIBLE
            dismiss()
        } else {
            // Counting from 3, the first failure shows 2 and reveals the sign-out link, the second
            // shows 1, and the third reaches 0 and signs out.
            maxPasswordErrorCount--
            wrongTip.visibility = View.VISIBLE
            wrongTip.text = String.format(getString(StringResourceIds.MY_DEVICES_PASSWORD_WRONG), maxPasswordErrorCount.toString())
            if (maxPasswordErrorCount <= 0) {
                performLogout()
            }
            if (maxPasswordErrorCount <= 2) {
                logout.visibility = View.VISIBLE
            }
        }
    }

    private fun onLogoutClick(v: View) {
        performLogout()
    }

    private fun performLogout(): Job{
        val baseActivity = requireActivity() as BaseActivity
        // Launched in the activity's scope rather than the fragment's, so sign-out keeps running
        // after the dialog is dismissed or detached, and it stops if the activity is destroyed.
        return baseActivity.lifecycleScope.launch(Dispatchers.IO) {
            // Skips all work when the process is flagged killed; the same check repeats after the
            // IO call, before the UI is touched.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                LoginRepository.logout()
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        baseActivity.hideLoading()
                        LoginNewActivity.restartTask(requireActivity())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private fun onIgnoreClick() {
        // Stopping the countdown before swapping containers keeps onFinish from signing the user
        // out while they type the password.
        timer.cancel()
        ignoreContainer.visibility = View.GONE
        passwordContainer.visibility = View.VISIBLE
    }

    override fun onDetach() {
        // Cancelling here keeps onTick and onFinish from calling getString or requireActivity
        // after the fragment has left its activity.
        timer.cancel()
        super.onDetach()
    }
}
