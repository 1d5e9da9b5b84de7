/*
 * Runs the screen where the user enters a new passcode twice, either to reset a passcode or, when
 * opened as a forced login, to restore an account. Listeners on the two fields push their text
 * into RegisterViewModel, and its form-state LiveData sets allSet, the button's selected state and
 * the tip visibility. In reset mode a submit calls resetPassword; a true result checks native
 * login status on the IO dispatcher, then either completes the login or asks the view model to log
 * in, and that result ends in handleLoginResult. In forced-login mode a submit calls
 * LoginRepository.restoreAccount directly. onCreate must read the intent extras before binding
 * views, and must bind views before it attaches observers and listeners.
 */
package com.jalberio.im.component.login

import com.jalberio.im.component.register.insets.ResetPasswordInsetsAnimationCallback
import com.jalberio.im.component.login.callback.LoginRootViewDeferringInsetsCallback
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.register.ui.RegisterFromState
import com.jalberio.im.component.register.ui.RegisterViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.invokeThrottled
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showNetworkUnavailableToast
import com.jalberio.im.component.utils.extension.showToastOnMain
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import de.hdodenhof.circleimageview.CircleImageView
import logging.Logger
import Peers.NativeClassHolder
import unnamed.LoginRepository
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleRes2

@StabilityInferred(parameters = 0)
class ResetPasswordNewActivity : BaseActivity() {
    /**
     * Only renderRegisterState writes this, from the latest form state, and onCreateAccountClicked
     * reads it. It starts false, so no submit does anything until the view model first reports
     * both fields valid.
     */
    private var allSet = false//passcode和确认的passcode输入都校验通过

    /**
     * Scoped to this activity's ViewModelStore and created on first access, so observers and
     * listeners all share one RegisterViewModel instance.
     */
    private val viewModelLazy = ViewModelLazy(
        RegisterViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )
    private val registerViewModel: RegisterViewModel
        get() = viewModelLazy.value
    /**
     * Set only from the intent extra. It picks the title, hides the head prompt and chooses
     * between the restore and reset paths in onCreateAccountClicked.
     */
    private var fromLoginAsNew = false
    lateinit var root: View
    private lateinit var titleView: TextView
    private lateinit var backView: View
    lateinit var registerContainer: View

    lateinit var headPrompt: View //头部提示

    private lateinit var avatarView: CircleImageView
    private lateinit var nameView: TextView

    lateinit var setPassword: EditText
    private lateinit var setPasswordLine: View
    private lateinit var confPasswordField: EditText
    private lateinit var confPasswordLine: View

    private lateinit var resetButton: View //创建账号点击
    private lateinit var resetIcon: View
    private lateinit var spTipsView: TextView   // password tips
    private lateinit var confTipsView: TextView

    /**
     * Loaded by Glide into the avatar. readIntentExtras sets it to "" when the extra is absent, as
     * it is for startFromLoginAsNew.
     */
    private var fileName: String = ""

    companion object {

        /**
         * The extra key must match the one readIntentExtras reads. The forced-login flag is not
         * set, so the screen opens in reset mode.
         */
        fun startWithFileName(activity: Activity, filename: String) {
            val intent = Intent(activity, ResetPasswordNewActivity::class.java)
            intent.putExtra("intent_file_name", filename)
            activity.startActivity(intent)
        }

        /**
         * Opens the screen in forced-login mode with no avatar file name.
         */
        fun startFromLoginAsNew(activity: Activity) {
            val intent = Intent(activity, ResetPasswordNewActivity::class.java)
            intent.putExtra("intent_from_login_as_new", true)
            activity.startActivity(intent)
        }
    }

    /**
     * Must run before initView, because the title, the head prompt visibility and the avatar load
     * all read these two fields.
     */
    fun readIntentExtras() {
        fromLoginAsNew =
            intent.getBooleanExtra("intent_from_login_as_new", false)
        fileName = intent.getStringExtra("intent_file_name") ?: ""
    }

    /**
     * Finds and sets up every view. The button starts unselected, and the icon copies its state,
     * so onResetClicked ignores taps until a valid form state arrives.
     */
    private fun initView() {
        backView = findViewById(ResourceIds.view_activity_title_back)

        root = findViewById(ResourceIds.root)
        titleView = findViewById(ResourceIds.title)
        titleView.text =
            if (fromLoginAsNew) getString(StringResourceIds.FORCE_LOGIN) else getString(StringResourceIds.RESET_PASSCODE)
        registerContainer = findViewById(ResourceIds.view_register_container)

        headPrompt = findViewById(ResourceIds.view_fragment_scan_migrate_user_container)
        setVisibleIf(headPrompt, !fromLoginAsNew)

        avatarView = findViewById(ResourceIds.iv_mnemonic_login_avatar)
        nameView = findViewById(ResourceIds.tv_mnemonic_login_name)

        setPassword = findViewById(ResourceIds.ed_register_sp_pass_code)
        setPasswordLine = findViewById(ResourceIds.view_register_enter_line_sp)
        confPasswordField = findViewById(ResourceIds.ed_register_confirm_pass_code)
        confPasswordLine = findViewById(ResourceIds.view_register_enter_line_cp)

        resetButton = findViewById(ResourceIds.view_register_page_register)
        resetIcon = findViewById(ResourceIds.iv_login_page_login)
        resetButton.isSelected = false
        resetIcon.isSelected = resetButton.isSelected
        spTipsView = findViewById(ResourceIds.tv_register_sp_tips_wrong_text)
        confTipsView = findViewById(ResourceIds.tv_register_cf_tips_wrong_text)

        // Assigned here so the loading dialog exists before any submit or result handler shows or
        // dismisses it.
        loadingDialog = FullScreenLoadingDialog(this)

        nameView.text = LoginRepository.migrateName
        Glide.with(this).load(fileName).into(avatarView)
    }

    /**
     * Highlights the underline of the first field while it has focus.
     */
    private fun updateSetPasswordLine(view: View, isFocus: Boolean) {
        setPasswordLine.isSelected = isFocus
    }

    /**
     * Reads the field itself rather than the text argument. The match check runs only once the
     * confirm field has text, so typing the first passcode does not flag an empty confirm field as
     * a mismatch.
     */
    private fun onSetPasswordChanged(text: String) {
        registerViewModel.onPasswordChanged(setPassword.text.toString())
        if (!TextUtils.isEmpty(confPasswordField.text)) {
            registerViewModel.onConfirmFieldsChanged(
                setPassword.text.toString(),
                confPasswordField.text.toString(),
            )
        }
    }

    /**
     * Touching the first field re-runs the match check. Returning false lets the EditText still
     * handle the touch for focus and cursor placement.
     */
    private fun onSetPasswordTouch(view: View, event: MotionEvent): Boolean {
        if (!TextUtils.isEmpty(confPasswordField.text.toString())) {
            registerViewModel.onConfirmFieldsChanged(
                setPassword.text.toString(),
                confPasswordField.text.toString()
            )
        }
        return false
    }

    /**
     * Returning false keeps the keyboard's default Next behaviour, which moves focus to the
     * confirm field.
     */
    private fun onSetPasswordEditorAction(
        view: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        //输入密码完成后进入输入密码效验
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            registerViewModel.onPasswordChanged(setPassword.text.toString())
            if (!TextUtils.isEmpty(confPasswordField.text)) {
                registerViewModel.onConfirmFieldsChanged(
                    setPassword.text.toString(),
                    confPasswordField.text.toString()
                )
            }
        }
        return false
    }

    private fun updateConfPasswordLine(view: View, isFocus: Boolean) {
        confPasswordLine.isSelected = isFocus
    }

    /**
     * When the confirm field is cleared nothing is sent, so the last form state stays in place
     * until the field gets text again.
     */
    private fun onConfPasswordChanged(text: String) {
        Logger.info("confPassword.text.length = ${confPasswordField.text.length}")
        if (confPasswordField.text.isNotEmpty()) {
            Logger.debug("registerViewModel.registerDataChanged")
            registerViewModel.onConfirmFieldsChanged(
                setPassword.text.toString(),
                confPasswordField.text.toString()
            )
        }
    }

    /**
     * Touching the confirm field validates the first passcode if it has text, so its tip is
     * current before the user starts confirming.
     */
    private fun onConfPasswordTouch(view: View, event: MotionEvent): Boolean {
        if (!TextUtils.isEmpty(setPassword.text)) {
            registerViewModel.onPasswordChanged(setPassword.text.toString())
        }
        return false
    }

    private fun onConfPasswordEditorAction(
        view: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        //输入确认密码完成后提交
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The Done action skips the isSelected check in onResetClicked. In reset mode allSet
            // gates the request, and in forced-login mode allSet and field equality do.
            onCreateAccountClicked()
        }
        return false
    }

    /**
     * The button and the back view use throttled clicks, so rapid repeated taps do not trigger a
     * second reset request or a second finish.
     */
    private fun bindListeners() {
        setPassword.setOnFocusChangeListener(::updateSetPasswordLine)
        setPassword.addTextChangeListener(::onSetPasswordChanged)
        setPassword.setOnTouchListener(::onSetPasswordTouch)
        setPassword.setOnEditorActionListener(::onSetPasswordEditorAction)
        confPasswordField.setOnFocusChangeListener(::updateConfPasswordLine)
        confPasswordField.addTextChangeListener(::onConfPasswordChanged)
        confPasswordField.setOnTouchListener(::onConfPasswordTouch)
        confPasswordField.setOnEditorActionListener(::onConfPasswordEditorAction)
        resetButton.invokeThrottled {
            onResetClicked()
        }
        backView.invokeThrottled {
            navigateBack()
        }
    }

    /**
     * All three observers are tied to this activity's lifecycle, so no callbacks arrive after it
     * is destroyed.
     */
    private fun observeViewModel() {
        registerViewModel.observeFormState().observe(this) {
            renderRegisterState(it)
        }
        registerViewModel.observeLoginResult().observe(this) {
            handleLoginResult(it)
        }
        registerViewModel.observePasswordResult().observe(this) {
            handleResetResult(it)
        }
    }

    /**
     * For example, with setPasswordCorrect true and doubleCheckCorrect false: allSet is false, the
     * button is unselected, the first tip is hidden, and the confirm tip shows only if the confirm
     * field has text.
     */
    private fun renderRegisterState(registerState: RegisterFromState?) {
        if (registerState == null) return
        allSet = registerState.setPasswordCorrect && registerState.doubleCheckCorrect
        Logger.info("registerState.setPasswordCorrect " + registerState.setPasswordCorrect)
        Logger.info("registerState.doubleCheckCorrect " + registerState.doubleCheckCorrect)
        Logger.info("isAllSet? $allSet")
        resetButton.isSelected = allSet
        resetIcon.isSelected = resetButton.isSelected
        /** Modify password prompt */
        Logger.info(": registerState.setPasswordCorrect status=${registerState.setPasswordCorrect}")
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift as
        // validity changes.
        spTipsView.visibility =
            if (registerState.setPasswordCorrect) View.INVISIBLE else View.VISIBLE

        // Both branches end the same way: the confirm tip shows only for a mismatch with text
        // present, and an empty confirm field always leaves it hidden.
        if (!TextUtils.isEmpty(confPasswordField.text)) {
            confTipsView.visibility =
                if (registerState.doubleCheckCorrect) View.INVISIBLE else View.VISIBLE
        } else {
            confTipsView.visibility = if (registerState.doubleCheckCorrect) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            if (TextUtils.isEmpty(confPasswordField.text)) {
                confTipsView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Only the button path checks isSelected, which mirrors allSet.
     */
    private fun onResetClicked() {
        if (!resetButton.isSelected) return
        onCreateAccountClicked()
    }

    /**
     * Hides the loading from resetPassword first. A null result is ignored. false shows a failure
     * toast. true shows a new loading dialog with a timeout value of 150000L and checks native
     * login status on the IO dispatcher.
     */
    private fun handleResetResult(resetSuccess: Boolean?) {
        hideLoading()
        resetSuccess?.let { status ->
            if (status) {
                Logger.debug("Reset Passcode get result status = $status")
                try {
                    showLoading(150000L)
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The process-killed check runs once before the native call and again
                        // after switching back to Main, so neither the native query nor the
                        // navigation runs once the flag is set.
                        if (AppStatusManager.isProcessKilled()) return@launch
                        try {
                            val isLogin = NativeClassHolder.instance.osnMigrateIsLogin()
                            withContext(Dispatchers.Main) {
                                if (AppStatusManager.isProcessKilled()) return@withContext

                                try {
                                    // If native status already reports logged in, the login is
                                    // completed and the screen goes to main. Otherwise the view
                                    // model logs in with the new passcode, and that result comes
                                    // back through handleLoginResult.
                                    if (isLogin) {
                                        LoginRepository.completeLogin(false)
                                        MainActivity.startMainWithTab(this@ResetPasswordNewActivity)
                                    } else {
                                        registerViewModel.login(
                                            confPasswordField.text.toString(),
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.error(e.message ?: "")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                            // A failure in the native status call dismisses the loading dialog and
                            // shows a failure toast, both on Main.
                            withContext(Dispatchers.Main) {
                                hideLoading()
                                showToastOnMain(getString(StringResourceIds.FAILED))
                            }
                        }
                    }
                } catch (e: Exception) {
                    showToastOnMain("Native Crash Captured")
                }
            } else {
                showToastOnMain(getString(StringResourceIds.FAILED))
            }
        }
    }

    /**
     * Dismisses the loading dialog left open by handleResetResult, then goes to the main screen on
     * success or shows a login-failed toast.
     */
    private fun handleLoginResult(loginSuccess: Boolean) {
        loadingDialog?.dismissWithCheck()
        if (loginSuccess) {
            MainActivity.startMainWithTab(this)
        } else {
            showToastOnMain(getString(StringResourceIds.QR_LOGIN_FAILED))
        }
    }


    /**
     * Forced-login mode needs allSet and two equal fields, and does nothing otherwise. A false
     * result from restoreAccount shows the network toast. Reset mode always revalidates first,
     * then starts the request only if allSet is true.
     */
    fun onCreateAccountClicked() {
        Logger.debug("Create account button clicked")
        if (fromLoginAsNew) {
            // 如果密码一致，那么直接进入
            if (allSet && setPassword.text.toString() == confPasswordField.text.toString()) {
                if (LoginRepository.restoreAccount(confPasswordField.text.toString())) {
                    MainActivity.startMainWithTab(this)
                } else {
                    showNetworkUnavailableToast()
                }
            }
        } else {
            // The fields are sent unless both are empty. For example, ("", "") is skipped, and
            // ("a", "") is sent.
            if (!(TextUtils.isEmpty(setPassword.text.toString())
                    && TextUtils.isEmpty(confPasswordField.text.toString()))
            ) {
                registerViewModel.onPasswordFieldsChanged(
                    setPassword.text.toString(),
                    confPasswordField.text.toString()
                )
            }
            //规则检测通过
            if (allSet) {
                loadingDialog?.show()
                // The confirm field's text is sent as the new passcode. In forced-login mode the
                // two fields are already required to be equal.
                registerViewModel.resetPassword(confPasswordField.text.toString())
            }
        }
    }

    private fun navigateBack() {
        // 0 is the value of Activity.RESULT_CANCELED, so any caller waiting for a result sees a
        // cancel.
        setResult(0)
        onBackPressed()
    }

    /**
     * Calls LoginRepository cleanup on every back press before finishing with the exit transition.
     */
    override fun onBackPressed() {
        val userCount = LoginRepository.cleanupAndGetUserCount()
        if (userCount == 0) {
            finishAfterTransition()
        } else finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE lets the window resize for the keyboard, and the inset callbacks below
        // then animate the layout.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The theme is applied after super.onCreate but before setContentView, so the inflated
        // layout uses the dark or light boot theme.
        if (ThemeUtils.isDarkMode()) {
            setTheme(StyleRes2.JalbeRio_Theme_Boot_Dark)
        } else {
            setTheme(StyleRes2.JalbeRio_Theme_Boot)
        }
        setContentView(LayoutRes2.activity_reset_password_new)
        readIntentExtras()
        initView()
        // the root takes the bars and follows the keyboard once it settles; the form moves with it
        val deferring = LoginRootViewDeferringInsetsCallback(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())
        // One object serves as both the animation callback and the apply-insets listener on the
        // root.
        ViewCompat.setWindowInsetsAnimationCallback(root, deferring)
        ViewCompat.setOnApplyWindowInsetsListener(root, deferring)
        // The form container gets its own animation callback, so it moves with the keyboard
        // animation while the root defers its inset change.
        ViewCompat.setWindowInsetsAnimationCallback(registerContainer, ResetPasswordInsetsAnimationCallback(this, WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime()))
        observeViewModel()
        bindListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model's migrate work whenever the activity is destroyed, whether it
        // finished or went on to the main screen.
        registerViewModel.stopMigrate()
    }
}
