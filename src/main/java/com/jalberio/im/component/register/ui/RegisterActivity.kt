/*
 * Runs the account-creation screen: a name field and two password fields feed RegisterViewModel,
 * and its form state drives the error tips and the selected state of the create button. Each
 * field's text change, focus loss, touch or IME action pushes current values into the view model,
 * and updateUiState turns the resulting state into isAllSet. tryRegister checks isAllSet and the
 * privacy checkbox before calling register, and the registration and login result streams both
 * lead to MainActivity on success. The privacy line is built from clickable spans that post
 * LiveEventBus events, which initEvent routes back to the checkbox or the terms page.
 */
package com.jalberio.im.component.register.ui

import com.jalberio.im.component.register.insets.RegisterInsetsAnimationCallback
import com.jalberio.im.component.login.callback.LoginRootViewDeferringInsetsCallback
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import logging.Logger
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import Peers.NativeClassHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.model.ChatViewModel
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.RegisterOptionsDialog
import com.jalberio.im.component.login.mnemonic.MnemonicLoginActivity
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.main.VersionHelper
import com.jalberio.im.component.profile.InputLengthFilter
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.qr.AccountMigrateActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.simulateTouch
import com.jalberio.im.component.utils.extension.throttleClick
import com.jalberio.im.component.web.WebViewActivity
import com.jalberio.im.core.BaseActivity
import unnamed.LoginRepository

/**
 * Entered through RegisterActivity.startActivity, which sets the extra that onCreate reads into
 * fromLoginWithUsers.
 */
class RegisterActivity : BaseActivity() {

    // views
    lateinit var back : View
    /**
     * Receives the deferring insets callback in onCreate; like every lateinit view here it must
     * not be read before initView binds it.
     */
    lateinit var root : View
    /**
     * Gets its own insets animation callback, which is also handed this activity, so the form
     * moves separately from the root.
     */
    lateinit var registerContainer : View
    /**
     * Acts as the create button: its selected state follows isAllSet, and a click goes through
     * updateCreateButtonState.
     */
    private lateinit var createContainer : View
    private lateinit var createIcon : View

    private lateinit var privacyContainer : View
    private lateinit var privacyCheck : ImageView
    private lateinit var privacyText : TextView

    lateinit var headPrompt : View
    lateinit var options : TextView

    private lateinit var nameEdit : EditText
    private lateinit var nameEditContainer : View
    private lateinit var nameIcon : ImageView
    private lateinit var nameLine : View
    private lateinit var nameTips : TextView
    private lateinit var setPasswordEdit : EditText
    private lateinit var spEditContainer : View
    private lateinit var setPasswordIcon : ImageView
    private lateinit var setPasswordLine : View
    private lateinit var spTips : TextView

    private lateinit var confPasswordEdit : EditText
    private lateinit var confEditContainer : View
    private lateinit var confPasswordIcon : ImageView
    private lateinit var confPasswordLine : View
    private lateinit var confTips : TextView

    // view model
    private val registerViewModel by viewModels<RegisterViewModel>()
    private val chatViewModel by viewModels<ChatViewModel>()

    /**
     * True only when the last observed form state had the name, password and confirmation all
     * correct; tryRegister returns early while it is false.
     */
    private var isAllSet = false
    /**
     * Toggled by the checkbox and by its container; register is not called until it is true.
     */
    private var privacyChecked = false

    /**
     * Each flag is set on the first edit of its field and never reset; the two password flags
     * decide whether updateUiState may show spTips and confTips at all.
     */
    private var isNameChangedOnce = false
    private var isSetPasswordChangedOnce = false
    private var isConfPasswordChangedOnce = false

    /**
     * Holds the caller's extra; initView reads it to decide whether the back view is shown and
     * enabled.
     */
    private var fromLoginWithUsers = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Read before initView because initView uses it for the back view.
        fromLoginWithUsers = intent.getBooleanExtra("intent_from_login_with_users", false)
        setContentView(LayoutRes2.activity_register)
        initView()
        // the root takes the bars and follows the keyboard once it settles; the form moves with it
        val deferring = LoginRootViewDeferringInsetsCallback(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())
        ViewCompat.setWindowInsetsAnimationCallback(root, deferring)
        ViewCompat.setOnApplyWindowInsetsListener(root, deferring)
        ViewCompat.setWindowInsetsAnimationCallback(registerContainer, RegisterInsetsAnimationCallback(this, WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime()))
        // Observers, bus events and listeners are attached only after initView, so every handler
        // finds its lateinit views bound.
        observeViewModel()
        initEvent()
        initListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the options screens repeats the version check.
        VersionHelper.checkVersion()
    }

    override fun onBackPressed() {
        // With no accounts in the native layer there is no login list to return to, so the
        // activity just closes; with one or more it opens LoginNewActivity and finishes with a
        // transition.
        if (NativeClassHolder.instance.osnUserCount() == 0) {
            finish()
        } else {
            LoginNewActivity.start(this@RegisterActivity)
            finishAfterTransition()
        }
    }

    /**
     * Wires each field the same way: a row tap focuses it, and focus, text, touch and IME actions
     * feed the view model.
     */
    private fun initListeners() {
        // options
        options.throttleClick { showRegisterOptions() }
        // name edit
        nameEditContainer.throttleClick { focusNameEdit() }
        nameEdit.setOnFocusChangeListener { v, hasFocus -> onNameFocusChanged(v, hasFocus) }
        // Caps the name at 63 characters; the two password fields below use the same limit but
        // also show a toast.
        InputLengthFilter.applyLengthFilter(nameEdit, 63)
        nameEdit.addTextChangeListener { onNameTextChanged(it) }
        nameEdit.setOnTouchListener { v, event -> onNameTouch(v, event) }
        nameEdit.setOnEditorActionListener({ v, actionId, event -> onNameEditorAction(v, actionId, event) })

        // set password edit
        spEditContainer.throttleClick { focusSetPasswordEdit() }
        InputLengthFilter.applyLengthFilterWithToast(setPasswordEdit, 63, "Content is too long.")
        setPasswordEdit.setOnFocusChangeListener { v, hasFocus -> onSetPasswordFocusChanged(v, hasFocus) }
        setPasswordEdit.addTextChangeListener { onSetPasswordTextChanged(it) }
        setPasswordEdit.setOnTouchListener { v, event -> onSetPasswordTouch(v, event) }
        setPasswordEdit.setOnEditorActionListener({ v, actionId, event -> onSetPasswordEditorAction(v, actionId, event) })

        // confirm password edit
        confEditContainer.throttleClick { focusConfPasswordEdit() }
        InputLengthFilter.applyLengthFilterWithToast(confPasswordEdit, 63, "Content is too long.")
        confPasswordEdit.setOnFocusChangeListener { v, hasFocus -> onConfPasswordFocusChanged(v, hasFocus) }
        confPasswordEdit.addTextChangeListener { onConfPasswordTextChanged(it) }
        confPasswordEdit.setOnTouchListener { v, event -> onConfPasswordTouch(v, event) }
        confPasswordEdit.setOnEditorActionListener({ v, actionId, event -> onConfPasswordEditorAction(v, actionId, event) })

        // A tap on create refreshes the tips from field lengths and then attempts registration.
        createContainer.throttleClick { updateCreateButtonState() }
        back.throttleClick { onBackClicked() }
        privacyCheck.setOnClickListener { onPrivacyCheckClick(it) }
        privacyContainer.setOnClickListener { onPrivacyContainerClick(it) }
        // Builds the privacy text once at setup; onThemeSwitched rebuilds it so the span colors
        // follow the theme.
        updatePrivacyText()
    }

    /**
     * Focuses the field, fires its click and opens the keyboard, so a tap anywhere in the row
     * starts editing.
     */
    private fun focusNameEdit() {
        nameEdit.requestFocus()
        nameEdit.performClick()
        KeyboardUtils.showKeyboard(nameEdit)//键盘弹出
    }

    private fun focusSetPasswordEdit() {
        setPasswordEdit.requestFocus()
        setPasswordEdit.performClick()
        KeyboardUtils.showKeyboard(setPasswordEdit)//键盘弹出
    }

    private fun focusConfPasswordEdit() {
        confPasswordEdit.requestFocus()
        confPasswordEdit.performClick()
        KeyboardUtils.showKeyboard(confPasswordEdit)//键盘弹出
    }

    /**
     * The underline's selected state tracks focus; on blur the name tip is set from whether any
     * text was typed.
     */
    private fun onNameFocusChanged(v: View?, hasFocus: Boolean) {
        nameLine.isSelected = hasFocus //lineName
        if (!hasFocus) {
            val needDisplay = nameEdit.length() > 0
            nameTips.setInvisibleOrVisible(needDisplay)
        }
    }

    /**
     * Sends the trimmed name; the password pair is rechecked only when both password fields have
     * text, so no confirmation check is sent while either is empty.
     */
    private fun onNameTextChanged(nameText: String) {
        isNameChangedOnce = true
        registerViewModel.onUsernameChanged(nameEdit.text.toString().trim())
        val allSet = !TextUtils.isEmpty(setPasswordEdit.text) && !TextUtils.isEmpty(confPasswordEdit.text)
        if (allSet) {
            registerViewModel.onConfirmFieldsChanged(
                setPasswordEdit.text.toString(),
                confPasswordEdit.text.toString()
            )
        }
    }

    /**
     * Returning false leaves the touch to the EditText's own handling.
     */
    private fun onNameTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }

    /**
     * On Next, moves to the password field through simulateTouch; returning false leaves the
     * action unconsumed.
     */
    private fun onNameEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            setPasswordEdit.simulateTouch()
        }
        return false
    }

    /**
     * On blur the password counts as changed even if never typed in, so its tip becomes eligible;
     * the pair is rechecked only when the confirmation has text.
     */
    private fun onSetPasswordFocusChanged(v: View?, hasFocus: Boolean) {
        setPasswordLine.isSelected = hasFocus // lineSetPassword
        if (!hasFocus) {
            isSetPasswordChangedOnce = true
            registerViewModel.onPasswordChanged(setPasswordEdit.text.toString())
            if (!TextUtils.isEmpty(confPasswordEdit.text)) {
                registerViewModel.onConfirmFieldsChanged(
                    setPasswordEdit.text.toString(),
                    confPasswordEdit.text.toString()
                )
            }
        }
    }

    /**
     * Every keystroke resends the password; the pair check follows whenever the confirmation is
     * non-empty, so editing the password after the confirmation updates the mismatch result.
     */
    private fun onSetPasswordTextChanged(it: String) {
        isSetPasswordChangedOnce = true
        registerViewModel.onPasswordChanged(setPasswordEdit.text.toString())
        if (!TextUtils.isEmpty(confPasswordEdit.text)) {  // 只要confPasswordEdit有值，就需要检查
            registerViewModel.onConfirmFieldsChanged(
                setPasswordEdit.text.toString(),
                confPasswordEdit.text.toString()
            )
        }
    }

    /**
     * Touching the password field rechecks the pair when the confirmation is filled, so the
     * mismatch tip reflects current values before editing starts.
     */
    private fun onSetPasswordTouch(v: View?, event: MotionEvent?): Boolean {
        if (confPasswordEdit.text.toString().isNotEmpty()) {
            registerViewModel.onConfirmFieldsChanged(
                setPasswordEdit.text.toString(),
                confPasswordEdit.text.toString()
            )
        }
        return false
    }

    /**
     * On Next, jumps to the confirmation field and resends the password; the pair check runs only
     * with a non-empty confirmation.
     */
    private fun onSetPasswordEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            confPasswordEdit.simulateTouch()
            registerViewModel.onPasswordChanged(setPasswordEdit.text.toString())
            if (!TextUtils.isEmpty(confPasswordEdit.text)) {
                registerViewModel.onConfirmFieldsChanged(
                    setPasswordEdit.text.toString(),
                    confPasswordEdit.text.toString()
                )
            }
        }
        return false
    }

    /**
     * On blur, marks the confirmation as changed and checks the pair only if a password exists;
     * for example, with an empty password and a typed confirmation nothing is sent from here.
     */
    private fun onConfPasswordFocusChanged(v: View?, hasFocus: Boolean) {
        confPasswordLine.isSelected = hasFocus // lineConfirmPassword
        if (!hasFocus) {
            isConfPasswordChangedOnce = true
            if (setPasswordEdit.text.isNotEmpty()) {// 有密码时，才会检查
                registerViewModel.onConfirmFieldsChanged(
                    setPasswordEdit.text.toString(),
                    confPasswordEdit.text.toString()
                )
            }
        }
    }

    /**
     * Only non-empty text triggers a pair check; clearing the field sends nothing, so the last
     * form state stays until another field triggers a check.
     */
    private fun onConfPasswordTextChanged(it: String) {
        isConfPasswordChangedOnce = true
        Logger.info("confPassword.text.length = ${confPasswordEdit.text.length}")
        if (confPasswordEdit.text.isNotEmpty()) {
            Logger.d("registerViewModel.registerDataChanged")
            registerViewModel.onConfirmFieldsChanged(
                setPasswordEdit.text.toString(),
                confPasswordEdit.text.toString()
            )
        }
    }

    /**
     * Touching the confirmation field resends only the password, not the pair.
     */
    private fun onConfPasswordTouch(v: View?, event: MotionEvent?): Boolean {
        if (!TextUtils.isEmpty(setPasswordEdit.text)) {
            registerViewModel.onPasswordChanged(setPasswordEdit.text.toString())
        }
        return false
    }

    /**
     * The Done key on the last field runs the same register attempt as the create button.
     */
    private fun onConfPasswordEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            tryRegister(setPasswordEdit, confPasswordEdit)
        }
        return false
    }

    /**
     * The password tip is touched only when a name exists; updateUiState sets both tips again once
     * the view model emits a new state.
     */
    private fun updateCreateButtonState() {
        nameTips.setInvisibleOrVisible(nameEdit.length() > 0)
        if (nameEdit.length() > 0) {
            spTips.setInvisibleOrVisible(setPasswordEdit.length() > 0)
        }
        tryRegister(setPasswordEdit, confPasswordEdit)
    }

    /**
     * Form state updates the button and tips, registerResult closes the loading dialog and
     * navigates, and the login result runs completeRegistration.
     */
    private fun observeViewModel() {
        // state changed
        registerViewModel.observeFormState().observe(this) { state ->
            updateUiState(state)
        }
        registerViewModel.registerResult.observe(this) {
            onRegisterResult(it)
        }
        registerViewModel.observeLoginResult().observe(this) {
            onRegisterStatusChanged(it)
        }
    }

    /**
     * Null emissions are ignored; true runs completeRegistration inside a try so a thrown
     * exception becomes a toast and a log entry instead of ending the screen, and false shows the
     * failure string.
     */
    private fun onRegisterStatusChanged(isRegisterOk: Boolean?) {
        isRegisterOk ?: return
        if (isRegisterOk) {
            Logger.d("Register get result status = $isRegisterOk")
            try {
                completeRegistration()
            } catch (e: Exception) {
                showToast("Native Crash Captured")
                Logger.logException(e)
            }
        } else {
            showToast(getString(StringResourceIds.FAILED))
        }
    }

    /**
     * The two privacy events are posted by the spans built in updatePrivacyText, so a span click
     * reaches the activity through the bus.
     */
    private fun initEvent() {
        observeEvent("event_theme_switched", Boolean::class.java) {
            onThemeSwitched(it)
        }
        observeEvent("event_register_privacy_clicked", Boolean::class.java) {
            onPrivacyClickedEvent(it)
        }
        observeEvent("event_register_privacy_link_clicked", Boolean::class.java) {
            openTermsPage(it)
        }
    }

    private fun initView() {
        root = findViewById<View>(ResourceIds.view_register_root)
        // header
        registerContainer = findViewById<View>(ResourceIds.view_register_container)
        headPrompt = findViewById<View>(ResourceIds.tv_head_prompt)
        options = findViewById<TextView>(ResourceIds.tv_register_options)
        // Underlines the whole options label by spanning from 0 to its length.
        val optionsText = SpannableString(getString(StringResourceIds.MORE_LOGIN_OPTIONS))
        optionsText.setSpan(UnderlineSpan(), 0, optionsText.length, 0)
        options.text = optionsText
        // title
        back = findViewById<View>(ResourceIds.view_activity_title_back)
        // Disabled by default; only an entry flagged by the caller shows and enables it.
        back.isEnabled = false
        if (fromLoginWithUsers) {
            back.setVisibleIf(true)
            back.isEnabled = true
        }
        // edit fields
        nameEdit = findViewById<EditText>(ResourceIds.et_name_register_enter)
        nameLine = findViewById<View>(ResourceIds.lineName)
        nameEditContainer = findViewById<View>(ResourceIds.view_register_name_enter_container)
        setPasswordEdit = findViewById<EditText>(ResourceIds.ed_register_sp_pass_code)
        setPasswordLine = findViewById<View>(ResourceIds.lineSetPassword)
        spEditContainer = findViewById<View>(ResourceIds.view_register_sp_enter_container)
        confPasswordEdit = findViewById<EditText>(ResourceIds.ed_register_confirm_pass_code)
        confPasswordLine = findViewById<View>(ResourceIds.lineConfirmPassword)
        confEditContainer = findViewById<View>(ResourceIds.view_register_conf_enter_container)

        createContainer = findViewById<View>(ResourceIds.registerContainer)
        createIcon = findViewById<View>(ResourceIds.registerIcon)
        // Starts unselected; after this only updateUiState changes it, following isAllSet.
        createContainer.isSelected = false
        createIcon.isSelected = false

        loadingDialog = FullScreenLoadingDialog(this)

        nameTips = findViewById<TextView>(ResourceIds.tv_register_name_tips_wrong_text)
        spTips = findViewById<TextView>(ResourceIds.tv_register_sp_tips_wrong_text)
        confTips = findViewById<TextView>(ResourceIds.tv_register_cf_tips_wrong_text)

        // privacy
        privacyCheck = findViewById<ImageView>(ResourceIds.iv_privacy_check)
        privacyText = findViewById<TextView>(ResourceIds.tv_register_privacy)
        privacyContainer = findViewById<View>(ResourceIds.view_privacy_container)

        // icons
        nameIcon = findViewById<ImageView>(ResourceIds.iv_name_register_icon)
        setPasswordIcon = findViewById<ImageView>(ResourceIds.iv_sp_register_lock)
        confPasswordIcon = findViewById<ImageView>(ResourceIds.iv_cf_register_lock)
    }

    /**
     * Null states are ignored; the rest recomputes isAllSet, mirrors it on the button and icon,
     * then picks each tip's visibility.
     */
    private fun updateUiState(registerState: RegisterFromState?) {
        registerState ?: return
        // Example: a correct name and password with a wrong confirmation gives false, so the
        // button stays unselected and tryRegister stops early.
        isAllSet = registerState.nameCorrect
                && registerState.setPasswordCorrect
                && registerState.doubleCheckCorrect

        Logger.info("registerState.nameCorrect ${registerState.nameCorrect}")
        Logger.info("registerState.setPasswordCorrect ${registerState.setPasswordCorrect}")
        Logger.info("registerState.doubleCheckCorrect ${registerState.doubleCheckCorrect}")
        Logger.info("isAllSet? $isAllSet")
        // 控制按钮状态
        createContainer.isSelected = isAllSet
        createIcon.isSelected = createContainer.isSelected

        // The name tip's branch depends only on whether the trimmed name is empty, not on
        // nameCorrect.
        val isNameEmpty = TextUtils.isEmpty(nameEdit.text.toString().trim())
        if (isNameEmpty) {
            nameTips.setVisibleIf(true)
        } else {
            nameTips.setInvisibleOrVisible(true)
        }

        // The first and last branches make the same call, so only an edited or blurred password
        // with setPasswordCorrect false reaches setVisibleIf.
        if (!isSetPasswordChangedOnce) { // 密码不变也不显示错误提示
            spTips.setInvisibleOrVisible(true)
        } else {
            if (isSetPasswordChangedOnce && !registerState.setPasswordCorrect) {// 有错误
                spTips.setVisibleIf(true)
            } else {
                spTips.setInvisibleOrVisible(true)
            }
        }

        // Same rule as the password tip, keyed on isConfPasswordChangedOnce and
        // doubleCheckCorrect.
        if (!isConfPasswordChangedOnce) {
            confTips.setInvisibleOrVisible(true)
        } else {
            if (isConfPasswordChangedOnce && !registerState.doubleCheckCorrect) {// 有错误
                confTips.setVisibleIf(true)
            } else {
                confTips.setInvisibleOrVisible(true)
            }
        }
    }

    /**
     * Null is ignored; any other value rebuilds the privacy text so ThemeUtils colors are read
     * again.
     */
    private fun onThemeSwitched(theme: Boolean?) {
        theme ?: return
        updatePrivacyText()
    }

    /**
     * The checkbox and its container flip the same flag, and the image's selected state mirrors
     * it.
     */
    private fun onPrivacyCheckClick(view: View) {
        privacyChecked = !privacyChecked
        privacyCheck.isSelected = privacyChecked
    }

    private fun onPrivacyContainerClick(view: View) {
        privacyChecked = !privacyChecked
        privacyCheck.isSelected = privacyChecked
    }

    /**
     * Opens the terms page in WebViewActivity; the event value is not read.
     */
    private fun openTermsPage(it: Boolean?) {
        WebViewActivity.start(
            this@RegisterActivity,
            "https://messenger.example/main/#/terms"
        )
    }

    /**
     * performClick runs the checkbox's click listener, so a tap on the plain part of the text
     * toggles privacyChecked as the checkbox does.
     */
    private fun onPrivacyClickedEvent(clicked: Boolean?) {
        privacyCheck.performClick()
    }

    /**
     * Hides the keyboard and marks the result cancelled, then reuses onBackPressed so the native
     * account count picks where to go.
     */
    private fun onBackClicked() {
        KeyboardUtils.hideKeyboard(this)
        setResult(RESULT_CANCELED)
        onBackPressed()
    }

    /**
     * The two dialog choices lead to mnemonic login or account migration; the class name serves as
     * the fragment tag for showDialogIfNotShown.
     */
    private fun showRegisterOptions() {
        val dialog = RegisterOptionsDialog(object : RegisterOptionsDialog.OnClickListener {
            override fun onMneClick() {
                openMnemonicLogin()
            }

            override fun onQrClick() {
                startAccountMigration()
            }
        })
        dialog.showDialogIfNotShown(
            supportFragmentManager,
            RegisterOptionsDialog::class.java.simpleName
        )
    }

    fun openMnemonicLogin() {
        MnemonicLoginActivity.start(this@RegisterActivity)
    }

    /**
     * Refreshes network status first, then opens migration only when WmApp reports both
     * isInForeground and isLoggedIn; every other case shows the no-network dialog.
     */
    fun startAccountMigration() {
        SettingRepository.fetchSystemNetStatusOnceBeforeLogin()
        val app = WmApp
        Logger.d("register clicked, internet ok?[${app.isLoggedIn}], swam ok?[${app.isPrivacyAccepted}]")
        if (WmApp.isInForeground) {
            if (app.isLoggedIn) {
                AccountMigrateActivity.start(this@RegisterActivity)
            } else {
                showNoNetDialog()
            }
        } else {
            showNoNetDialog()
        }

    }

    /**
     * Sends both password values when either has text, then stops unless isAllSet; with the form
     * valid it hides the keyboard, requires the privacy check, shows the loading dialog and
     * registers.
     */
    fun tryRegister(setPasswordEdit: EditText, confPasswordEdit: EditText) {
        Logger.d("Create account button clicked")
        if (!TextUtils.isEmpty(setPasswordEdit.text.toString()) || !TextUtils.isEmpty(confPasswordEdit.text.toString())) {
            registerViewModel.onPasswordFieldsChanged(
                setPasswordEdit.text.toString(),
                confPasswordEdit.text.toString()
            )
        }

        if (!isAllSet) {
            return
        }

        KeyboardUtils.hideKeyboard(this)
        if (!privacyChecked) {
            showToast(getString(StringResourceIds.NOT_CHECKED))
            return
        }

        loadingDialog?.show()
        Logger.d("Create account button ready to register")
        // Only the confirmation text is passed here; the name is used later in the profile upload.
        registerViewModel.register(confPasswordEdit.text.toString())

    }

    /**
     * Uploads a profile with the trimmed name, completes login, runs insertTextImmediately on the
     * chat view model and opens MainActivity with this activity's intent.
     */
    fun completeRegistration() {
        val data = ProfileData()
        data.name = nameEdit.text.toString().trim()
        ProfileRepository.uploadProfileWithoutCommunity(data)
        LoginRepository.completeLogin()
        chatViewModel.insertTextImmediately()
        MainActivity.start(this@RegisterActivity, intent)
    }

    /**
     * Dismisses the loading dialog in both outcomes; success repeats the profile upload and login
     * completion of completeRegistration without the chat step, then hides the keyboard and opens
     * MainActivity.
     */
    private fun onRegisterResult(result: Boolean) {
        loadingDialog?.dismissWithCheck()
        if (result) {
            val data = ProfileData()
            data.name = nameEdit.text.toString().trim()
            ProfileRepository.uploadProfileWithoutCommunity(data)
            LoginRepository.completeLogin()

            KeyboardUtils.hideKeyboard(this)
            MainActivity.start(this@RegisterActivity, intent)
        } else {
            showToast(getString(StringResourceIds.QR_LOGIN_FAILED))
        }
    }

    /**
     * Splits the formatted sentence at the first occurrence of the agreement name: the text before
     * it toggles the checkbox in the plain color, and the name through the end opens the terms,
     * highlighted and underlined. Example: with a 12-character prefix the spans cover 0 to 12 and
     * 12 to the end.
     */
    fun updatePrivacyText() {
        val tv = privacyText
        val str = String.format(
            getString(StringResourceIds.READ_SERVICE_AGREEMENT),
            getString(StringResourceIds.IM_SERVICE_AGREEMENT)
        )
        val sp = SpannableString(str)
        val clickPrivacy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Posts with no delay; initEvent's subscription then calls onPrivacyClickedEvent.
                LiveEventBus.get("event_register_privacy_clicked", Boolean::class.javaObjectType)
                    .postDelay(true, 0)
            }
            override fun updateDrawState(ds: TextPaint) {
                // Removes the underline that ClickableSpan draws by default, so only the agreement
                // name looks like a link.
                ds.isUnderlineText = false
            }
        }
        val clickLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                LiveEventBus.get("event_register_privacy_link_clicked", Boolean::class.javaObjectType)
                    .postDelay(true, 0)
            }
        }

        val startIndexStx = str.indexOf(getString(StringResourceIds.IM_SERVICE_AGREEMENT))
        tv.text = str
        // If the agreement name is not found, the plain string stays and no spans or movement
        // method are set.
        if (startIndexStx < 0) {
            tv.text = str
            return
        }
        sp.setSpan(clickPrivacy, 0, startIndexStx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        sp.setSpan(
            ForegroundColorSpan(ThemeUtils.getColor(ColorIds.register_privacy_color)),
            0,
            startIndexStx,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        sp.setSpan(clickLink, startIndexStx, str.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sp.setSpan(
            ForegroundColorSpan(ThemeUtils.getColor(ColorIds.register_privacy_highlight_color)),
            startIndexStx,
            str.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            UnderlineSpan(),
            startIndexStx,
            str.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // LinkMovementMethod is needed for taps on a ClickableSpan to reach onClick.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.text = sp
    }

    companion object {
        /**
         * noChoice: opened by the create button of a login list that has accounts, so back leads
         * there again.
         */
        fun startActivity(from: BaseActivity, intent: Intent? = null, noChoice: Boolean = false) {
            val registerIntent = Intent(from, RegisterActivity::class.java)
            registerIntent.putExtra("intent_from_login_with_users", noChoice)
            // A null intent or one without the route flag skips this block, leaving only the users
            // extra on the new intent.
            if (intent?.getBooleanExtra("intent_from_route", false) == true) {
                registerIntent.putExtra("intent_from_route", true)
                registerIntent.data = intent.data
                registerIntent.clipData = intent.clipData
            }
            from.startActivity(registerIntent)
        }
    }
}
