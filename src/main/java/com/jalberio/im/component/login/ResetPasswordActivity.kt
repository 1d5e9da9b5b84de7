/*
 * Drives a password-reset screen for a migrating account. It shows the account's name and
 * Base64-decoded avatar from LoginRepository, and passes every edit in the two password fields to
 * RegisterViewModel for validation. The form-state observer restyles the screen and caches in
 * allset whether both checks pass, and performResetPassword reads allset before calling
 * resetPassword. A successful reset either completes login at once, when the native layer reports
 * a login, or calls model.login with the confirmed password, whose result then opens MainActivity.
 * onCreate binds views first because the observers and listeners dereference the lateinit fields.
 */
package com.jalberio.im.component.login

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import statusbar.StatusBarUtils as StatusBarCompat
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.register.ui.RegisterViewModel
import com.jalberio.im.component.utils.extension.afterTextChanged
import com.jalberio.im.component.utils.extension.decode64toBytes
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.core.BaseKeyboardActivity
import Peers.NativeClassHolder
import de.hdodenhof.circleimageview.CircleImageView

import timber.log.Timber

import unnamed.LoginRepository

@Deprecated("Use ResetPasswordNewActivity Instead")
class ResetPasswordActivity : BaseKeyboardActivity() {
    /**
     * One activity-scoped model that every observer and listener below talks to.
     */
    private val model: RegisterViewModel by viewModels()
    /**
     * Written only by the form-state observer, so it stays false until the model emits a state
     * where both checks pass; a submit before that returns early.
     */
    private var allset: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_reset_password)
        initView()
        initViewModel()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, configuration changes included, since onDestroy is called then as
        // well.
        model.stopMigrate()
    }

    override fun getScrollView(): ScrollView? = scroll

    private var scroll: ScrollView? = null

    private lateinit var back: View
    private lateinit var avatar: CircleImageView
    private lateinit var name: TextView

    private lateinit var spTips: TextView
    private lateinit var spFace: ImageView
    private lateinit var setPassword: EditText
    private lateinit var setPasswordLine: View

    private lateinit var confTips: TextView
    private lateinit var confFace: ImageView
    private lateinit var confPassword: EditText
    private lateinit var confPasswordLine: View

    private lateinit var reset: View
    private lateinit var resetText: TextView

    private lateinit var progress: ProgressBar

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        avatar = findViewById(ResourceIds.iv_mnemonic_login_avatar)
        name = findViewById(ResourceIds.tv_mnemonic_login_name)
        setPassword = findViewById(ResourceIds.ed_register_sp_pass_code)
        setPasswordLine = findViewById(ResourceIds.view_register_enter_line_sp)
        confPassword = findViewById(ResourceIds.ed_register_confirm_pass_code)
        confPasswordLine = findViewById(ResourceIds.view_register_enter_line_cp)
        reset = findViewById(ResourceIds.view_register_page_register)
        resetText = findViewById(ResourceIds.tv_register_page_register)
        progress = findViewById(ResourceIds.pb_register)

        spFace = findViewById(ResourceIds.iv_sp_register_face)
        confFace = findViewById(ResourceIds.iv_confirm_register_face)

        spTips = findViewById(ResourceIds.tv_register_sp_tips_wrong_text)
        confTips = findViewById(ResourceIds.tv_register_cf_tips_wrong_text)

        // The avatar arrives as a Base64 string; it is decoded to bytes, and Glide loads the byte
        // array into the circular image view.
        name.text = LoginRepository.migrateName
        val bytes = LoginRepository.migrateAvatarBase64.decode64toBytes()
        Glide.with(this).load(bytes).into(avatar)
    }

    private fun initViewModel() {
        // Null states are ignored; each non-null state restyles the button, tips and face icons
        // from the two flags.
        model.observeFormState().observe(this, Observer {
            val registerState = it ?: return@Observer
            allset = registerState.setPasswordCorrect && registerState.doubleCheckCorrect
            Timber.i("registerState.setPasswordCorrect " + registerState.setPasswordCorrect)
            Timber.i("registerState.doubleCheckCorrect " + registerState.doubleCheckCorrect)
            Timber.i("isAllSet? $allset")
            // Ready form: white background with blue_common text; otherwise light blue background
            // with white text.
            reset.background = if (allset) getDrawable(DrawableIds.shape_solid_white_radius_25) else
                getDrawable(DrawableIds.shape_solid_ligth_blue_radius_25)
            resetText.setTextColor(if (allset) getColor(ColorIds.blue_common) else getColor(ColorIds.white))

            Timber.i(": registerState.setPasswordCorrect status=${registerState.setPasswordCorrect}")
            spTips.visibility = if (registerState.setPasswordCorrect) View.GONE else View.VISIBLE
            if (!TextUtils.isEmpty(confPassword.text)) {
                confTips.visibility = View.VISIBLE
            }
            // Net result for the confirm tip: INVISIBLE (keeping its layout space) when the match
            // passes or the field is empty, VISIBLE otherwise; e.g. confirm "12" with a failing
            // match shows it.
            confTips.visibility = if (registerState.doubleCheckCorrect) View.INVISIBLE else View.VISIBLE
            if (TextUtils.isEmpty(confPassword.text)) {
                confTips.visibility = View.INVISIBLE
            }
            // Nothing here hides confFace again, so once it has been shown it stays visible for
            // later states.
            if (confTips.visibility == View.VISIBLE) {
                confFace.visibility = View.VISIBLE
            }
            // The first-field face appears after the first state, green or red by
            // setPasswordCorrect.
            spFace.visibility = View.VISIBLE
            if (registerState.doubleCheckCorrect) {
                confFace.visibility = View.VISIBLE
            }
            spFace.background = if (registerState.setPasswordCorrect) ContextCompat.getDrawable(this, DrawableIds.ic_common_green_face) else
                ContextCompat.getDrawable(this, DrawableIds.ic_common_red_face)

            confFace.background = if (registerState.doubleCheckCorrect) ContextCompat.getDrawable(this, DrawableIds.ic_common_green_face) else
                ContextCompat.getDrawable(this, DrawableIds.ic_common_red_face)
        })

        // Progress is hidden either way; success finishes login and opens MainActivity, failure
        // shows the QR_LOGIN_FAILED string.
        model.loginResult.observe(this, Observer {
            val success = it
            progress.visibility = View.INVISIBLE
            if (success) {
                LoginRepository.completeLogin()
                MainActivity.startClearLastTask(this)
            } else {
                getString(StringResourceIds.QR_LOGIN_FAILED).toast()
            }
        })

        // Null results are ignored; only true or false is handled.
        model.observePasswordResult().observe(this, Observer {
            val success = it ?: return@Observer
            if (success) {
                Timber.d("Reset Passcode get result status = $success")
                try {
                    // The native call may throw; the catch logs it, shows a toast and hides
                    // progress so the screen is usable again.
                    if (NativeClassHolder.instance.osnMigrateIsLogin()) {
                        LoginRepository.completeLogin()
                        MainActivity.startClearLastTask(this)
                    } else {
                        // The confirmed password is used for login, and the progress bar stays
                        // visible until loginResult arrives.
                        model.login(confPassword.text.toString())
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    "Native Crash Captured".toast()
                    progress.visibility = View.GONE
                }
            } else {
                // The failure branch hides the progress bar, as does the native check failing. On
                // success, it otherwise stays visible until loginResult arrives.
                getString(StringResourceIds.FAILED).toast()
                progress.visibility = View.GONE
            }
        })
    }

    private fun initListener() {
        // The underline follows focus through its selected state.
        setPassword.setOnFocusChangeListener { v, hasFocus -> setPasswordLine.isSelected = hasFocus }
        setPassword.afterTextChanged {
            // The first field is always re-validated; the match check runs only when confirm has
            // text, so an empty confirm field raises no mismatch tip.
            model.onPasswordChanged(setPassword.text.toString())
            if (!TextUtils.isEmpty(confPassword.text)) {
                model.onConfirmFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
            }
        }
        setPassword.setOnTouchListener { v, event ->
            if (!TextUtils.isEmpty(confPassword.text.toString())) {
                model.onConfirmFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
            }
            // Returning false lets the EditText still handle the touch normally.
            false
        }
        setPassword.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                model.onPasswordChanged(setPassword.text.toString())
                if (!TextUtils.isEmpty(confPassword.text)) {
                    model.onConfirmFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
                }
            }
            // Returning false keeps the default IME handling, such as moving focus to the next
            // field.
            false
        }

        confPassword.setOnFocusChangeListener { v, hasFocus -> confPasswordLine.isSelected = hasFocus }
        confPassword.afterTextChanged {
            Timber.d("confPassword.text.length = " + confPassword.text.length)
            // The match is checked only once confirm has text; clearing it sends no update.
            if (confPassword.text.isNotEmpty()) {
                Timber.d("registerViewModel.registerDataChanged")
                model.onConfirmFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
            }
        }
        confPassword.setOnTouchListener { v, event ->
            if (!TextUtils.isEmpty(setPassword.text)) {
                // Touching the confirm field re-validates a non-empty first field.
                model.onPasswordChanged(setPassword.text.toString())
            }
            false
        }
        confPassword.setOnEditorActionListener { v, actionId, _ ->
            /** When the done button on the keyboard is pressed on the confirm password field,
             * try to reset the password
             */
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Done on the confirm field submits the same way the reset button does.
                    performResetPassword()
                }
            }
            // Returning false leaves the default Done handling in place.
            false
        }

        reset.setOnDebouncedClickListener {
            performResetPassword()
        }

        back.setOnDebouncedClickListener {
            // The cancelled result is set before finishing so a caller waiting for a result sees
            // RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED)
            onBackPressed()
        }
    }


    private fun performResetPassword() {
        Timber.d("Create account button clicked")
        // The fields are sent for checking unless both are empty; e.g. "abc" and "" is sent, ""
        // and "" is skipped.
        if (!(TextUtils.isEmpty(setPassword.text.toString()) && TextUtils.isEmpty(confPassword.text.toString()))) {
            model.onPasswordFieldsChanged(setPassword.text.toString(), confPassword.text.toString())
        }
        // allset holds whatever the form-state observer last stored, so submission goes ahead only
        // after a state with both checks passing.
        if (!allset) return

        // Shown before the request; the reset and login observers hide it again.
        progress.visibility = View.VISIBLE
        // Sends the confirm field's text, which the double check has matched against the first
        // field.
        model.resetPassword(confPassword.text.toString())
    }

    override fun setStatusBar() {
        StatusBarCompat.setStatusBarColor(this, getColor(ColorIds.blue_common), false)
    }

    override fun onBackPressed() {
        if (LoginRepository.currentUserCount == 0)
            // Both branches finish the activity with its exit transition, whatever
            // currentUserCount is.
            finishAfterTransition()
        else {
            finishAfterTransition()
        }
    }
}
