/*
 * Lets the signed-in user change their password by entering the old one, a new one and a
 * confirmation. Field listeners push the new and confirmation text into RegisterViewModel. Its
 * form-state LiveData drives updateRegisterState, which sets allSet and the change button's
 * selected state, and submission is gated on both. A submit sends the old password and the
 * confirmation text through modifyRegister; the Boolean result observed back dismisses the loading
 * dialog, shows a toast, and either leaves the screen or reveals the old-password tip. A
 * soft-keyboard observer scrolls the form while the keyboard opens and closes.
 */
package com.jalberio.im.component.setting

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import app.keyboard.SoftKeyboardObserver
import app.res2.LayoutRes2
import app.res2.ResourceIds
import logging.Logger
import com.jalberio.im.component.register.ui.RegisterFromState
import com.jalberio.im.component.register.ui.RegisterViewModel
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.setOnThrottledClick
import com.jalberio.im.component.utils.extension.showFailedToast
import com.jalberio.im.component.utils.extension.showSucceededToast
import com.jalberio.im.core.BaseActivity
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.LoginRepository

/**
 * Registered with its own SoftKeyboardObserver in setupListeners, so the two keyboard callbacks
 * below run for this window's decor view.
 */
class SettingResetPasswordActivity : BaseActivity(), SoftKeyboardObserver.SoftKeyboardListener {
    private lateinit var backButton: View
    private lateinit var softKeyboardHelper: SoftKeyboardObserver
    private lateinit var oldPassword: EditText
    /**
     * Written only by updateRegisterState, so it stays false until the view model first emits form
     * state. Typing only in the old-password field does not refresh it; it changes on the next
     * emission.
     */
    private var allSet = false
    private lateinit var setPassword: EditText
    private lateinit var confPassword: EditText
    private lateinit var changeButton: View
    private lateinit var oldTips: TextView
    private lateinit var spTips: TextView
    private lateinit var confTips: TextView
    private lateinit var scrollView: ScrollView

    private lateinit var avatar:CircleImageView
    private lateinit var nameView:TextView

    /**
     * Scoped to this activity, so both observers below and every onPasswordFieldsChanged call
     * share one view model instance.
     */
    private val registerViewModel: RegisterViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_setting_reset_password_new)

        // Order matters: the lateinit views must be assigned before listeners and observers are
        // attached, or the first callback would throw UninitializedPropertyAccessException.
        initView()
        setupListeners()
        observeViewModel()
    }


    private fun initView() {
        backButton = findViewById<View>(ResourceIds.view_activity_title_back)
        scrollView =findViewById(ResourceIds.scroll_settings_reset_password_activity)
        avatar = findViewById(ResourceIds.iv_settings_reset_password_avatar)
        loadAvatar(avatar)
        nameView = findViewById(ResourceIds.tv_settings_reset_password_name)
        oldPassword = findViewById<EditText>(ResourceIds.ed_settings_reset_password_old_pass_code)
        setPassword = findViewById<EditText>(ResourceIds.ed_settings_reset_password_sp_pass_code)
        confPassword = findViewById<EditText>(ResourceIds.ed_settings_reset_password_confirm_pass_code)
        changeButton = findViewById<View>(ResourceIds.view_settings_reset_password_reset)
        oldTips = findViewById<TextView>(ResourceIds.tv_settings_reset_password_old_tips_wrong_text)
        spTips = findViewById<TextView>(ResourceIds.tv_settings_reset_password_sp_tips_wrong_text)
        confTips = findViewById<TextView>(ResourceIds.tv_settings_reset_password_cf_tips_wrong_text)

        nameView.text = LoginRepository.currentUserName

    }

    public override fun onSoftKeyboardClosed() {
        Logger.d("Keyboard Closed")
        scrollView.smoothScrollTo(0, 0)
    }

    public override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        Logger.d("Keyboard Opened keyboardHeightInPx: $keyboardHeightInPx")
        // scrollView.bottom is used as a target offset; ScrollView clamps it to the maximum
        // scroll, so this reaches the end of the form.
        scrollView.smoothScrollTo(0, scrollView.bottom)
    }

    private fun setupListeners() {
        softKeyboardHelper = SoftKeyboardObserver(window.decorView, false).also { it.addListener(this) }

        oldPassword.setOnTouchListener { v, event -> onOldPasswordTouch(v, event) }
        oldPassword.setOnEditorActionListener { v, actionId, event -> onOldPasswordEditorAction(v, actionId, event) }

        setPassword.addTextChangeListener { text -> onSetPasswordTextChanged(text) }
        setPassword.setOnTouchListener { v, event -> onSetPasswordTouch(v, event) }
        setPassword.setOnEditorActionListener { v, actionId, event -> onSetPasswordEditorAction(v, actionId, event) }

        confPassword.addTextChangeListener { text -> onConfPasswordTextChanged(text) }
        confPassword.setOnTouchListener { v, event -> onConfPasswordTouch(v, event) }
        confPassword.setOnEditorActionListener { v, actionId, event -> onConfPasswordEditorAction(v, actionId, event) }

        changeButton.setOnThrottledClick { onChangeClick() }
        backButton.setOnThrottledClick { onCancelClick() }
    }

    private fun observeViewModel() {
        registerViewModel.formStateData.observe(this) { updateRegisterState(it) }
        registerViewModel.modifyRegisterResult.observe(this) { handleResetResult(it) }
    }

    private fun updateRegisterState(registerState: RegisterFromState?) {
        if (registerState == null) {
            return
        }
        // For example, a valid new password and a matching confirmation with an empty old-password
        // field still give false, leaving the button unselected.
        allSet = registerState.setPasswordCorrect && registerState.doubleCheckCorrect && !oldPassword.text.isNullOrEmpty()
        Logger.log("registerState.setPasswordCorrect ${registerState.setPasswordCorrect}")
        Logger.log("registerState.doubleCheckCorrect ${registerState.doubleCheckCorrect}")
        Logger.log("isAllSet? $allSet")
        // The selected state doubles as the enable flag that onChangeClick checks.
        changeButton.isSelected = allSet
        updatePasswordTips(registerState)
    }

    /**
     * Net effect: the new-password tip shows while that password is invalid. The confirmation tip
     * is hidden whenever the confirmation is empty; otherwise it shows exactly when
     * doubleCheckCorrect is false, because the later assignments overwrite the earlier one.
     */
    private fun updatePasswordTips(registerState: RegisterFromState) {
        Logger.log(": registerState.setPasswordCorrect status=${registerState.setPasswordCorrect}")
        spTips.visibility = if (registerState.setPasswordCorrect) View.INVISIBLE else View.VISIBLE
        if (!confPassword.text.isNullOrEmpty()) {
            confTips.visibility = View.VISIBLE
        }
        confTips.visibility = if (registerState.doubleCheckCorrect) View.INVISIBLE else View.VISIBLE

        if (confPassword.text.isEmpty()) {
            confTips.visibility = View.INVISIBLE
        }
    }

    /**
     * A null result changes nothing beyond hiding the loading indicator.
     */
    private fun handleResetResult(result: Boolean?) {
        hideLoading()
        result?.let {
            if (it) {
                oldTips.visibility = View.INVISIBLE
                Logger.d("Reset Passcode get result status = $it")
                loadingDialog?.dismissWithCheck()
                showSucceededToast(true)
                // Success closes the screen without calling setResult, unlike the cancel path.
                onBackPressed()
            } else {
                oldTips.visibility = View.VISIBLE
                loadingDialog?.dismissWithCheck()
                showFailedToast()
            }
        }
    }

    private fun onCancelClick() {
        setResult(Activity.RESULT_CANCELED)
        onBackPressed()
    }
    private fun onChangeClick() {
        // Ignores taps until updateRegisterState has marked the form complete.
        if (!changeButton.isSelected) {
            return
        }
        submitPasswordReset()
    }


    /**
     * Re-validates only once a confirmation exists, so an untouched form shows no mismatch tip.
     * Returning false lets the EditText still handle the touch for focus and cursor placement.
     */
    private fun onOldPasswordTouch(v: View?, event: MotionEvent?): Boolean {
        if (!TextUtils.isEmpty(confPassword.text.toString())) {
            registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
        }
        return false
    }

    private fun onOldPasswordEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (!confPassword.text.isNullOrEmpty()) {
                registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
            }
        }
        // Returning false leaves the default IME handling, such as moving focus to the next field,
        // in place.
        return false
    }


    private fun onSetPasswordTextChanged(text: String) {
        // Runs on every edit, even with an empty confirmation, so the new-password tip updates
        // while typing.
        registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())

        if (!confPassword.text.isNullOrEmpty()) {
            registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
        }
    }

    private fun onSetPasswordTouch(v: View?, event: MotionEvent?): Boolean {
        // Retrigger verification for the confirmation of password
        if (!TextUtils.isEmpty(confPassword.text.toString())) {
            // Touching this field re-checks the pair only once a confirmation exists.
            registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
        }

        return false
    }

    private fun onSetPasswordEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())

            if (!confPassword.text.isNullOrEmpty()) {
                registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
            }
        }

        return false
    }

    /**
     * An emptied confirmation sends nothing, so the last emitted state stays until another field
     * triggers validation.
     */
    private fun onConfPasswordTextChanged(text: String) {
        Logger.log("confPassword.text.length = ${confPassword.text.length}")
        if (confPassword.text.isNotEmpty()) {
            Logger.d("registerViewModel.registerDataChanged")
            registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
        }
    }

    private fun onConfPasswordTouch(v: View?, event: MotionEvent?): Boolean {
        // Retrigger the strength check of the new password
        if (!TextUtils.isEmpty(setPassword.text)) {
            registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
        }

        return false
    }

    private fun onConfPasswordEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the keyboard submits directly, skipping the button's selected check;
        // submitPasswordReset still stops on allSet.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitPasswordReset()
        }
        return false
    }

    private fun submitPasswordReset() {
        Logger.d("Create account button clicked")

        // Re-validates when either new-password field has text; the check below then reads allSet
        // as last written by updateRegisterState.
        if (!TextUtils.isEmpty(setPassword.text.toString()) || !TextUtils.isEmpty(confPassword.text.toString())) {
            registerViewModel.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
        }

        if (!allSet) {
            return
        }

        loadingDialog?.show()
        // The confirmation field's text, not setPassword's, is sent as the new password.
        registerViewModel.modifyRegister(oldPassword.text.toString(),  confPassword.text.toString())
    }

}
