/*
 * Runs one screen of device-to-device account migration in one of two roles, chosen by the
 * "intent_from" extra. The login-page role fetches and shows a QR code. The scan-page role works
 * with the link it was given, shows the current user and offers a login button. Both roles observe
 * the CodeViewModel migrate-state LiveData and send each Int state to a role-specific handler.
 * That handler swaps the visible containers, restyles prompt2 and starts or cancels a 60-second
 * CountDownTimer. Native calls run on IO coroutines in lifecycleScope, and their Deferred is kept
 * in the shared companion job so onDestroy can cancel it. A timeout or FAILED sets overtime and
 * shows mnemonic fallbacks, while DONE completes the login and opens MainActivity.
 */
package com.jalberio.im.component.qr

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import statusbar.StatusBarUtils as StatusBarCompat
import app.res2.ColorIds
import app.res2.DimenRes
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.login.mnemonic.MnemonicLoginNewActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.qr.model.CodeViewModel
import com.jalberio.im.component.setting.MnemonicBackupActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.extension.afterTextChanged
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.setSelfAvatar
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toastFailed
import com.jalberio.im.component.utils.extension.toastSucceed
import com.jalberio.im.core.BaseActivity
import Peers.MigrateState
import com.jalberio.im.library.base.util.SoftKeyboardStateHelper

import java.util.Locale

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import unnamed.LoginRepository

@Deprecated(message = "Use AccountMigrateActivity instead")
class CodeMigrateActivity : BaseActivity(), View.OnClickListener,
    SoftKeyboardStateHelper.SoftKeyboardStateListener {

    /**
     * The FROM_ constants are the values expected in the "intent_from" extra. job lives in the
     * companion, so every instance of this activity shares it, and each new async call in
     * fetchNewDeviceMigrateAvatar, initNewDeviceQr or login replaces the previous reference.
     */
    companion object {
        const val FROM_LOGIN_PAGE = 0
        const val FROM_SCAN_PAGE = 1
        var job: Deferred<ByteArray?>? = null
    }

    private lateinit var face: ImageView
    private lateinit var tip: TextView
    lateinit var enter: EditText
    private lateinit var login: TextView
    private lateinit var mneImport: TextView
    private lateinit var mneBackup: TextView
    private lateinit var loginWrapper: View
    lateinit var prompt1: View
    private lateinit var prompt1Text: TextView
    private lateinit var prompt2: TextView

    lateinit var progressQr: View
    lateinit var progressLogin: ProgressBar
    lateinit var code: ImageView
    lateinit var avatar: ImageView
    lateinit var name: TextView
    lateinit var back: View
    private lateinit var scroll: ScrollView
    private var isLoginSuccess = false
    private var keyboardHelper: SoftKeyboardStateHelper? = null

    /**
     * Set to true only by the two overtime handlers. After that, initCommonViewModel drops every
     * old-device state, and the new-device PAIRING branch will not create a timer.
     */
    private var overtime = false
    /**
     * Makes the new-device TRANSFERRING branch fetch the avatar and name and switch the layout
     * only once, even if TRANSFERRING is emitted repeatedly.
     */
    private var isFirstFetchOldDeviceInfo = true

    lateinit var qrContainer: View
    lateinit var avatarAndPwContainer: View
    lateinit var passwordContainer: View

    /**
     * Any value other than the two constants makes initView set up neither role, and the state
     * observer is never registered.
     */
    var from: Int = FROM_LOGIN_PAGE
    /**
     * Read only in the scan-page role and passed to startMigrateOnOldDevice; it stays null if the
     * extra is absent.
     */
    var link: String? = null

    val model by viewModels<CodeViewModel>()
    /**
     * Null until the first PAIRING state. cancel() never resets it to null, so a later PAIRING
     * cannot start a second countdown.
     */
    var timer: CountDownTimer? = null

    var isAllSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_code_migrate)
        // Must be read before initView, because initView branches on it to choose the role.
        from = intent.getIntExtra("intent_from", FROM_LOGIN_PAGE)
        initView()
        initListener()
    }

    private fun initView() {
        code = findViewById(ResourceIds.iv_code_login_activity_qr_code)
        back = findViewById(ResourceIds.view_activity_title_back)
        scroll = findViewById(ResourceIds.sv_code_login_activity)
        progressQr = findViewById(ResourceIds.view_pb_qr_container)
        progressLogin = findViewById(ResourceIds.pb_login)
        tip = findViewById(ResourceIds.tv_login_tips_wrong_text)
        face = findViewById(ResourceIds.iv_login_page_face)
        enter = findViewById(ResourceIds.ed_login_pass_code)
        login = findViewById(ResourceIds.tv_login_page_login)
        mneBackup = findViewById(ResourceIds.tv_code_login_mne_backup)
        mneImport = findViewById(ResourceIds.tv_code_login_mne_import)
        loginWrapper = findViewById(ResourceIds.view_login_page_login)
        qrContainer = findViewById(ResourceIds.view_code_login_qr_container)
        passwordContainer = findViewById(ResourceIds.view_code_login_password_container)
        avatarAndPwContainer = findViewById(ResourceIds.view_code_login_migrate_details_container)
        prompt1 = findViewById(ResourceIds.view_code_migrate_prompt1)
        prompt1Text = findViewById(ResourceIds.tv_code_migrate_under_control_prompt1)
        // Every non-English locale gets a fixed 200dp width for this prompt; English keeps the
        // width from the layout.
        if (Locale.getDefault().language != "en") {
            prompt1Text.layoutParams.width = 200.dp
        }
        prompt2 = findViewById(ResourceIds.tv_code_migrate_under_control_prompt2)

        avatar = findViewById(ResourceIds.iv_code_login_migrate_details_avatar)
        name = findViewById(ResourceIds.tv_code_login_migrate_details_name)

        if (from == FROM_LOGIN_PAGE) {
            qrContainer.isVisible = true
            avatarAndPwContainer.isVisible = false

            // The QR fetch also calls startObserveMigrateState, so the new device begins reporting
            // states only from here.
            initNewDeviceQr()
            initViewModelNewDevice()
        } else if (from == FROM_SCAN_PAGE) {
            link = intent.getStringExtra("intent_string_link")

            qrContainer.isVisible = false
            avatarAndPwContainer.isVisible = true

            handleOldDeviceMigrate()

            initViewModelOldDevice()
        }


    }

    private fun handleOldDeviceMigrate() {
        // When the process is invalid, this returns before the avatar, name and passcode listeners
        // are set up.
        if(AppStatusManager.isProcessInvalid()) return

        setSelfAvatar(avatar)
        name.text = LoginRepository.currentUserName
        resetEnter()
    }

    /**
     * Wires the passcode field: its look follows the text length, and the keyboard's Done action
     * submits the typed passcode. It is called from handleOldDeviceMigrate and again on
     * PREPARE_PASSCODE.
     */
    private fun resetEnter() {
        enter.afterTextChanged {
            // A length of 6 or more is the threshold. For example, "12345" keeps the light-blue
            // background with white text, and typing a sixth character switches to the white
            // background with blue text.
            if (enter.text.length >= 6) {
                loginWrapper.background =
                    ContextCompat.getDrawable(this, DrawableIds.shape_solid_white_radius_25)
                login.setTextColor(getColor(ColorIds.blue_common))
            } else {
                loginWrapper.background =
                    ContextCompat.getDrawable(this, DrawableIds.shape_solid_ligth_blue_radius_25)
                login.setTextColor(getColor(ColorIds.white))
            }
        }

        enter.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performLogin(passcode = enter.text.toString())
            }
            // Returning false leaves the action unconsumed, so the IME's default Done handling
            // still runs after the login call.
            false
        }
    }

    private fun initListener() {
        back.setOnClickListener(this@CodeMigrateActivity)
        // Watches the decor view's height for the keyboard; this activity is the listener and
        // scrolls in onSoftKeyboardOpened and onSoftKeyboardClosed.
        keyboardHelper = SoftKeyboardStateHelper(window.decorView, false)
        keyboardHelper!!.addSoftKeyboardStateListener(this@CodeMigrateActivity)
        // Any touch on the scroll view hides the keyboard; returning false lets the ScrollView
        // still handle the touch.
        scroll.setOnTouchListener { _, _ ->
            KeyBoardHelper.hide(this@CodeMigrateActivity)
            false
        }
        mneBackup.setOnClickListener(this@CodeMigrateActivity)
        mneImport.setOnClickListener(this@CodeMigrateActivity)
    }

    /**
     * Shared by both roles. Null states are ignored, and each non-null state goes to the handler
     * for the current role.
     */
    private fun initCommonViewModel() {
        model.getMigrateState().observe(this) {
            if (it != null) {
                if (from == FROM_LOGIN_PAGE) {
                    handleNewDeviceMigrateState(it)
                } else if (from == FROM_SCAN_PAGE) {
                    // After a timeout or failure on the old device, later states are ignored, so
                    // the login controls cannot reappear. The new-device role keeps handling
                    // states.
                    if (!overtime) {
                        handleOldDeviceMigrateState(it)
                    }
                }
            }
        }
    }

    private fun initViewModelNewDevice() {
        if(AppStatusManager.isProcessInvalid()) return

        initCommonViewModel()
        // Glide loads the raw avatar bytes into the same avatar view that
        // fetchNewDeviceMigrateAvatar also fills.
        model.getAvatarBytes().observe(this) {
            Glide.with(this).load(it).into(avatar)
        }

        model.getName().observe(this) {
            name.text = it
        }
    }

    private fun initViewModelOldDevice() {
        if(AppStatusManager.isProcessInvalid()) return

        initCommonViewModel()
        model.getStartMigrateOnOldDeviceResult().observe(this) {
            Timber.d("migrate startMigrateOnOldDevice : $it")
        }
        // The migration is started with the scanned link only after the state and result observers
        // are registered.
        model.startMigrateOnOldDevice(link)
    }

    private fun handleNewDeviceMigrateState(state: Int) {
        // The new device never asks for a passcode, so every state hides the password container.
        passwordContainer.isVisible = false
        when (state) {
            MigrateState.NONE -> {
                Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_none")

            }
            MigrateState.PAIRING -> {
                Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_pairing")

                prompt2.text = getString(StringResourceIds.QR_SCANNING_CODE_TO_LOGIN_DISCOVERING)
                prompt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenRes.sp16))
                // Example: the first PAIRING starts a 60000 ms timer that logs every 1000 ms. If
                // PREPARE arrives at 20 s, the timer is cancelled. Otherwise onFinish runs at 60 s
                // and switches to the overtime fallback.
                if (timer == null && !overtime) {
                    timer = object : CountDownTimer(60000, 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_pairing : countdown:$millisUntilFinished")
                        }

                        override fun onFinish() {
                            handleNewDeviceOverTime()
                        }
                    }.apply { start() }
                }
            }
            // Pairing moved forward, so the timeout no longer applies.
            MigrateState.PREPARE -> {
                timer?.cancel()
                Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_prepare")

            }
            MigrateState.PREPARE_PASSCODE -> {
                timer?.cancel()
                Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_prepare_passcode")
            }
            MigrateState.TRANSFERRING -> {
                timer?.cancel()
                Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_transferring")
                // TRANSFERRING switches from the QR view to the avatar view: it fetches the other
                // device's avatar and name and hides the QR, the login button, the backup link and
                // prompt1.
                if (isFirstFetchOldDeviceInfo) {
                    isFirstFetchOldDeviceInfo = false
                    fetchNewDeviceMigrateAvatar()
                    model.fetchNewDeviceMigrateName()

                    qrContainer.isVisible = false
                    loginWrapper.isVisible = false
                    avatarAndPwContainer.isVisible = true
                    mneBackup.isVisible = false
                    prompt1.isVisible = false
                    prompt2.setTextColor(getColor(ColorIds.white))
                    prompt2.text = getString(StringResourceIds.QR_SCAN_CODE_AND_WAIT_FOR_CONFIRMATION)
                    prompt2.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(DimenRes.sp16)
                    )
                    prompt2.setLineSpacing(resources.getDimension(DimenRes.dp10), 1f)

                    // The cast needs avatarAndPwContainer to sit inside a LinearLayout; here only
                    // its top margin is changed, to dp90.
                    val lp =
                        avatarAndPwContainer.layoutParams as LinearLayout.LayoutParams
                    lp.setMargins(
                        0,
                        resources.getDimensionPixelOffset(DimenRes.dp90),
                        0,
                        0
                    )
                    avatarAndPwContainer.layoutParams = lp
                }
            }
            MigrateState.FINALIZE -> {
                Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_finalize")
                prompt2.text = getString(StringResourceIds.SYNCHRONIZING)
                prompt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenRes.sp16))
            }
            MigrateState.DONE -> {
                Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_done")
                prompt2.text = getString(StringResourceIds.QR_LOGIN_SUCCESS)
                prompt2.setTextColor(getColor(ColorIds.green_00ffA0))
                prompt2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(DimenRes.sp16)
                )
                // DONE leaves this screen entirely, so the success text just set may show only
                // briefly.
                performSuccessJump()

            }
            MigrateState.FAILED -> {
                timer?.cancel()
                Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_failed")
                prompt2.text = getString(StringResourceIds.QR_LOGIN_FAILED)
                prompt2.setTextColor(getColor(ColorIds.red_error_ff6464))
                prompt2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(DimenRes.sp16)
                )
                // FAILED reuses the timeout handler, so a failure gets the same mnemonic fallbacks
                // and also sets overtime.
                handleNewDeviceOverTime()
            }
        }
    }

    /**
     * Shows both mnemonic options. It replaces mneBackup's click listener, which until now routed
     * through onClick to MnemonicBackupActivity, with one that opens the mnemonic login instead.
     */
    private fun handleNewDeviceOverTime() {
        mneImport.isVisible = true
        mneBackup.isVisible = true
        mneBackup.text = getString(StringResourceIds.LOGIN_WITH_MNEMONIC_BACKUP)
        mneBackup.setOnClickListener {
            MnemonicLoginNewActivity.startActivity(this)
        }
        overtime = true
    }

    /**
     * The old-device fallback hides the login and passcode controls, shows the failure text and
     * leaves mneBackup in place for backing up the mnemonic. Its clicks still go through onClick.
     */
    private fun handleOldDeviceOverTime() {
        prompt1.isVisible = false
        prompt2.text = getString(StringResourceIds.QR_LOGIN_FAILED)
        prompt2.setTextColor(getColor(ColorIds.red_error_ff6464))

        passwordContainer.isVisible = false
        loginWrapper.isVisible = false
        mneBackup.isVisible = true
        mneBackup.text = getString(StringResourceIds.BACKUP_MNEMONIC)
        overtime = true
    }

    /**
     * Fetches the avatar bytes on IO and hands them to Glide on the main thread. Any Throwable
     * from the call or from await is held in e, and the finally block shows a single failure toast
     * on the main thread.
     */
    private fun fetchNewDeviceMigrateAvatar() {
        if(AppStatusManager.isProcessInvalid()) return

        // Set in the catch and cleared in finally before the toast, so each failure produces
        // exactly one toast.
        var e: Throwable? = null
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Replacing the shared job means onDestroy cancels only the most recent call.
                job = async(Dispatchers.IO) {
                    val tox = Tox
                    val oldAvatarBytes = tox.getNewDeviceMigrateAvatar()
                    // The decoded Bitmap is not kept; the raw bytes are what this block returns to
                    // Glide.
                    BitmapFactory.decodeByteArray(oldAvatarBytes, 0, oldAvatarBytes.size)
                    oldAvatarBytes
                }
                job?.await()?.let { oldAvatarBytes ->
                    withContext(Dispatchers.Main) {
                        Glide.with(this@CodeMigrateActivity).load(oldAvatarBytes).into(avatar)
                    }
                }
            } catch (t: Throwable) {
                e = t
            } finally {
                e?.run {
                    e = null
                    withContext(Dispatchers.Main) {
                        toastFailed(false)
                    }
                }
            }
        }
    }


    /**
     * The old-device role. PAIRING starts the timeout, PREPARE offers login without a passcode,
     * PREPARE_PASSCODE asks for one, and DONE or FAILED ends the flow.
     */
    private fun handleOldDeviceMigrateState(state: Int) {
        when (state) {
            MigrateState.NONE -> {
                Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_none")
            }
            MigrateState.PAIRING -> {
                Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_pairing")
                // During pairing, the old device fetches the other device's avatar and name. This
                // is the same fetch the new-device role does on TRANSFERRING.
                fetchNewDeviceMigrateAvatar()
                model.fetchNewDeviceMigrateName()

                loginWrapper.isVisible = false
                prompt1.isVisible = false
                passwordContainer.isVisible = false
                prompt2.setTextColor(getColor(ColorIds.white))
                prompt2.text = getString(StringResourceIds.QR_SCANNING_CODE_TO_LOGIN_DISCOVERING)
                prompt2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(DimenRes.sp16)
                )

                val lp =
                    avatarAndPwContainer.layoutParams as LinearLayout.LayoutParams
                lp.setMargins(
                    0,
                    resources.getDimensionPixelOffset(DimenRes.dp90),
                    0,
                    0
                )
                avatarAndPwContainer.layoutParams = lp

                // Only the timer == null check is needed here, because once overtime is set this
                // handler is no longer called at all.
                if (timer == null) {
                    timer = object : CountDownTimer(60000, 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_pairing : countdown:$millisUntilFinished")
                        }

                        override fun onFinish() {
                            handleOldDeviceOverTime()
                        }
                    }.apply { start() }
                }
            }
            // Login without a passcode: the button calls performLogin(), which sends
            // oldDeviceMigrateLogin(false, "").
            MigrateState.PREPARE -> {
                timer?.cancel()
                Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_prepare")
                loginWrapper.isVisible = true
                passwordContainer.isVisible = false
                prompt1.isVisible = true
                prompt2.setTextColor(getColor(ColorIds.gray_text))
                prompt2.text = getString(StringResourceIds.QR_SCAN_CODE_LOGIN_PROMPT2)
                prompt2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(DimenRes.sp13)
                )
                prompt2.setLineSpacing(resources.getDimension(DimenRes.dp2), 1f)

                val lp =
                    avatarAndPwContainer.layoutParams as LinearLayout.LayoutParams
                lp.setMargins(
                    0,
                    resources.getDimensionPixelOffset(DimenRes.dp71),
                    0,
                    0
                )
                avatarAndPwContainer.layoutParams = lp

                loginWrapper.isEnabled = true
                loginWrapper.background =
                    ContextCompat.getDrawable(this, DrawableIds.shape_solid_white_radius_25)
                login.setTextColor(getColor(ColorIds.blue_common))
                // The debounced listener replaces whichever click handler an earlier state set on
                // loginWrapper.
                loginWrapper.setOnDebouncedClickListener {
                    performLogin()
                }
            }

            // Same layout as PREPARE, but with the password container shown. The button submits
            // the typed text as the passcode, and resetEnter rewires the length-based styling.
            MigrateState.PREPARE_PASSCODE -> {
                timer?.cancel()
                Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_prepare_passcode")
                loginWrapper.isVisible = true
                passwordContainer.isVisible = true
                prompt1.isVisible = true
                prompt2.setTextColor(getColor(ColorIds.gray_text))
                prompt2.text = getString(StringResourceIds.QR_SCAN_CODE_LOGIN_PROMPT2)
                prompt2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(DimenRes.sp13)
                )
                prompt2.setLineSpacing(resources.getDimension(DimenRes.dp2), 1f)

                val lp =
                    avatarAndPwContainer.layoutParams as LinearLayout.LayoutParams
                lp.setMargins(
                    0,
                    resources.getDimensionPixelOffset(DimenRes.dp71),
                    0,
                    0
                )
                avatarAndPwContainer.layoutParams = lp

                loginWrapper.isEnabled = true
                loginWrapper.setOnDebouncedClickListener {
                    performLogin(passcode = enter.text.toString())
                }
                resetEnter()
            }
            MigrateState.TRANSFERRING -> {
                timer?.cancel()
                Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_transferring")
            }
            MigrateState.FINALIZE -> {
                timer?.cancel()
                Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_finalize")
            }
            MigrateState.DONE -> {
                timer?.cancel()
                Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_done")
                // On success the old device shows a toast, hides the login spinner and then leaves
                // through performSuccessJump.
                toastSucceed()
                progressLogin.isInvisible = true
                performSuccessJump()
            }
            MigrateState.FAILED -> {
                Timber.d("migrate handleOldDeviceMigrateState:osne_migrate_failed")
                timer?.cancel()
                // The old-device fallback also sets overtime, so any state that arrives later is
                // ignored.
                handleOldDeviceOverTime()
            }
        }
    }

    override fun setStatusBar() {
        StatusBarCompat.setStatusBarColor(this, getColor(ColorIds.blue_common), false)
    }

    /**
     * Shows the spinner on the main thread, then fetches the QR bytes on IO, then decodes and
     * displays them on the main thread. If the call throws or the bytes do not decode, qr stays
     * null, the spinner stays visible and only an error is logged.
     */
    private fun initNewDeviceQr() {
        var qr: Bitmap? = null
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                progressQr.isVisible = true
            }
            withContext(Dispatchers.IO) {
                try {
                    job = async(Dispatchers.IO) {
                        // Observation starts inside the same async block, just before the QR code
                        // is requested.
                        startObserveMigrateState()
                        val tox = Tox
                        tox.getNewDeviceMigrateQRCode()
                    }
                    job?.await()?.let { qrCodeBytes ->
                        qr = BitmapFactory.decodeByteArray(qrCodeBytes, 0, qrCodeBytes.size)
                    }
                } catch (t: Throwable) {
                    Timber.e(t)
                }
            }
            withContext(Dispatchers.Main) {
                if (qr == null) {
                    Timber.e("initNewDeviceQr failed")
                } else {
                    // Only a successful decode shows the code view and hides the spinner.
                    qr?.run {
                        code.setImageBitmap(this)
                        code.isVisible = true
                        progressQr.isVisible = false
                    }
                }
            }
        }
    }

    /**
     * Passing true turns the view model's migrate-state observation on.
     */
    private fun startObserveMigrateState() {
        model.observeMigrateState(true)
    }

    /**
     * The try only covers launching the coroutine. Errors raised inside it are caught in login and
     * shown through loginError, not through this toast.
     */
    private fun performLogin(passcode: String? = null) {
        try {
            login(passcode)
        } catch (t: Throwable) {
            toast("Native Crash Captured")
        }
    }

    /**
     * A null passcode becomes oldDeviceMigrateLogin(false, ""), and any passcode becomes (true,
     * passcode). loginSuccess runs when await returns, whatever the result value is; any
     * Exception, including a cancellation, is logged and shown through loginError.
     */
    private fun login(passcode: String?) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                withContext(Dispatchers.Main) {
                    progressLogin.isVisible = true
                }
                withContext(Dispatchers.IO) {
                    job = if (passcode != null) {
                        async(Dispatchers.IO) { Tox.oldDeviceMigrateLogin(true, passcode) }
                    } else {
                        async(Dispatchers.IO) { Tox.oldDeviceMigrateLogin(false, "") }
                    }
                    job?.await()
                }
                withContext(Dispatchers.Main) {
                    loginSuccess()
                }
            } catch (e: Exception) {
                Timber.e(e, "Cancelled")
                withContext(Dispatchers.Main) {
                    loginError()
                }
            }
        }

    }

    /**
     * Shows the green face and hides the error tip. The login spinner stays as it is until the
     * DONE state hides it.
     */
    fun loginSuccess() {
        face.isVisible = true
        tip.isInvisible = true
        face.background =
            ContextCompat.getDrawable(this, DrawableIds.ic_common_green_face)
        isLoginSuccess = true
    }

    /**
     * completeLogin runs before MainActivity starts, and finish removes this screen, so Back from
     * MainActivity cannot return here.
     */
    private fun performSuccessJump() {
        LoginRepository.completeLogin()
        startActivity(Intent(this@CodeMigrateActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Shows the red face and the error tip and hides the spinner, so the user can try again.
     */
    fun loginError() {
        face.isVisible = true
        face.background =
            ContextCompat.getDrawable(this, DrawableIds.ic_common_red_face)

        tip.isVisible = true

        progressLogin.isInvisible = true
    }

    /**
     * super runs first and may already be finishing the activity before mneImport is hidden.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!mneImport.isGone) {
            mneImport.isVisible = false
        }
    }

    /**
     * Handles the back button and the two mnemonic links. If handleNewDeviceOverTime has replaced
     * mneBackup's listener, its clicks no longer reach this method.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            ResourceIds.view_activity_title_back -> {
                onBackPressed()
            }

            ResourceIds.tv_code_login_mne_backup -> {
                startActivity(Intent(this@CodeMigrateActivity, MnemonicBackupActivity::class.java))
            }
            ResourceIds.tv_code_login_mne_import -> {
                MnemonicLoginNewActivity.startActivity(this@CodeMigrateActivity)
            }
        }
    }

    /**
     * Stops the migration, cancels the timer so onFinish cannot touch views after destroy, and
     * cancels the shared job before clearing it.
     */
    override fun onDestroy() {
        super.onDestroy()
        model.stopMigrate()
        timer?.cancel()
        job?.cancel()
        job = null
    }

    override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        Timber.d("Keyboard Opened keyboardHeightInPx: $keyboardHeightInPx")
        // Scrolls toward the bottom so the passcode field and login button stay above the
        // keyboard; onSoftKeyboardClosed scrolls back to the top.
        scroll.smoothScrollTo(0, scroll.bottom)
    }

    override fun onSoftKeyboardClosed() {
        Timber.d("Keyboard Closed")
        scroll.smoothScrollTo(0, 0)
    }
}
