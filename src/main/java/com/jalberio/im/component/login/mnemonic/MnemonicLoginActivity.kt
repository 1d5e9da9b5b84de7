/*
 * Lets a user enter an 18-word mnemonic, either typed into a three-column grid or pasted, and then
 * follows the migration that the view model starts from it, switching to a status screen with
 * avatar, name and outcome. Word edits call back into updateImportButtonState, which enables
 * import only when every cell has text. An import click hands the joined words to the view model,
 * and migrateResultLive routes the verdict to onMnemonicValidated. A passing verdict starts
 * observing migrateState, whose values drive handleMigrateState and its two countdown timers.
 * Shared flags (migrationComplete, migrateEnded, successHandled, failureHandled) ensure each timer
 * is created at most once and only the first terminal outcome repaints the status views.
 */
package com.jalberio.im.component.login.mnemonic

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.util.forEach
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.album.decoration.GridSpacingItemDecoration
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.login.ResetPasswordNewActivity
import com.jalberio.im.component.login.mnemonic.model.MneLoginViewModel
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.ClipboardHelper
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.isInternetReady
import com.jalberio.im.component.utils.extension.isNetTimeSynced
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import Peers.MigrateState
import app.res2.ColorIds
import app.res2.DimenRes
import app.res2.LayoutRes2
import app.res2.StyleRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import statusbar.StatusBarUtils
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.LoginRepository

/**
 * Acts as the listener for both the word grid adapter (text changes) and the suggestion popup
 * adapter (word picks), so both adapters call back into this activity.
 */
@Suppress("unused")
class MnemonicLoginActivity : BaseActivity(),
    MnemonicWordAdapter.WordInputListener,
    MnemonicAutoCompleteAdapter.OnWordSelectedListener {
    val viewModel: MneLoginViewModel by viewModels()
    /**
     * Passed to ResetPasswordNewActivity.startWithFileName when the reset-passcode link is tapped
     * after a successful import.
     */
    var passcode: String = ""

    private lateinit var backButton: View
    private lateinit var titleView: TextView
    /**
     * Created once in initView; later methods dereference it with !!, so they rely on onCreate
     * having run initView first.
     */
    var wordAdapter: MnemonicWordAdapter? = null
    /**
     * Holds the one popup this activity tracks; showAutoCompletePopup dismisses a showing one
     * before replacing it, and onDestroy dismisses whatever is left.
     */
    private var autoCompletePopup: PopupWindow? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var importButton: View
    private lateinit var scrollView: ScrollView
    private lateinit var pasteButton: View

    // Migrate start view
    lateinit var avatarView: CircleImageView
    lateinit var nameView: TextView
    private lateinit var statusTipsView: TextView
    private lateinit var enterButton: View
    private lateinit var enterIconView: View
    private lateinit var resetPasswordView: TextView
    private lateinit var migrateStartContainer: View
    private lateinit var noNetTipsView: View
    private lateinit var failedTipsView: View

    private lateinit var forceLoginView: TextView

    /**
     * Read from the same extra key that the companion start method writes.
     */
    var fromSwitchAccount: Boolean = false
    /**
     * The theme is applied before setContentView so the layout inflates with the boot theme; views
     * are bound before observers and listeners are attached because both write to those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ThemeUtils.isDarkTheme()) {
            setTheme(StyleRes2.JalbeRio_Theme_Boot_Dark)
        } else {
            setTheme(StyleRes2.JalbeRio_Theme_Boot)
        }
        setContentView(LayoutRes2.activity_mnemonic_login)
        fromSwitchAccount = intent.getBooleanExtra("intent_from_switch_account", false)

        initView()
        observeViewModel()
        initListeners()
    }

    /**
     * Both countdown timers are cancelled here so their per-second ticks stop touching this
     * activity's views; the repository's migrate name and avatar are cleared so the next screen
     * does not show stale values.
     */
    override fun onDestroy() {
        viewModel.stopFetchState()
        viewModel.cancelMigration()
        viewModel.stopMigrate()
        netTimer?.cancel()
        finalizeTimer?.cancel()
        autoCompletePopup?.dismiss()
        super.onDestroy()
        viewModel.stopMigration()
        LoginRepository.migrateName = ""
        LoginRepository.migrateAvatarBase64 = ""
    }


    /**
     * Once handleMigrateDone has marked success, back is swallowed, so the user can only leave
     * through the enter button; otherwise the activity simply finishes.
     */
    override fun onBackPressed() {
        if (migrateSucceeded) {
            return
        }
        finish()
    }

    /**
     * Paints the status bar with the theme's content background colour, passing whether the
     * current theme is light.
     */
    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtils.setStatusBarColor(
            this,
            ThemeUtils.getThemeColor(ColorIds.primary_content_bg_color),
            !ThemeUtils.isDarkTheme()
        )
    }

    /**
     * Writes the picked suggestion into the cell at focusedPosition, restores the normal text
     * colour, puts the caret after the last character and closes the popup.
     */
    override fun onWordSelected(word: String) {
        wordAdapter?.let { adapter ->
            Logger.d("Mne auto word clicked: $word")
            adapter.wordEditTexts[adapter.focusedPosition].setText(word)
            adapter.wordEditTexts[adapter.focusedPosition].setTextColor(
                ThemeUtils.getThemeColor(
                    ColorIds.primary_text_color
                )
            )
            adapter.wordEditTexts[adapter.focusedPosition].setSelection(word.length)
            if (autoCompletePopup?.isShowing == true) {
                autoCompletePopup?.dismiss()
            }
        }
    }

    /**
     * Any edit in any cell re-evaluates whether all 18 cells are filled.
     */
    override fun onWordChanged(editText: EditText?) {
        updateImportButtonState()
    }

    private fun initView() {
        backButton = findViewById(ResourceIds.view_activity_title_back)
        titleView = findViewById(ResourceIds.title)
        loadingDialog = FullScreenLoadingDialog(this)

        recyclerView = findViewById(ResourceIds.rv_mnemonic_activity_login_list)
        importButton = findViewById(ResourceIds.mne_import)
        // The selected state doubles as the enabled flag: onImportClicked ignores taps while it is
        // false.
        importButton.isSelected = false
        scrollView = findViewById(ResourceIds.scroll_mnemonic_login_activity)
        pasteButton = findViewById(ResourceIds.paste)

        wordAdapter = MnemonicWordAdapter().apply {
            setWordInputListener(this@MnemonicLoginActivity)
            // Eighteen empty slots, one per mnemonic word, laid out by the three-column grid below
            // as six rows.
            words = MutableList(18) { "" }
        }.also {
            recyclerView.adapter = it
            recyclerView.layoutManager = GridLayoutManager(this@MnemonicLoginActivity, 3)
            recyclerView.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    10.dpToPx(),
                    false
                )
            )
        }
        avatarView = findViewById(ResourceIds.iv_mnemonic_login_avatar)
        nameView = findViewById(ResourceIds.tv_mnemonic_login_name)
        statusTipsView = findViewById(ResourceIds.tv_mnemonic_login_status_tips)
        enterButton = findViewById(ResourceIds.tv_mnemonic_login_enter)
        enterIconView = findViewById(ResourceIds.tv_mnemonic_login_enter_icon)

        resetPasswordView = findViewById(ResourceIds.tv_mnemonic_login_reset_password)
        // The underline span covers the whole localized text, from 0 to its length.
        val resetPasswordSpan =
            SpannableString(getString(StringResourceIds.RESET_PASSCODE)).apply {
                setSpan(UnderlineSpan(), 0, length, 0)
            }
        resetPasswordView.text = resetPasswordSpan
        migrateStartContainer = findViewById(ResourceIds.view_migrate_start_container)
        noNetTipsView = findViewById(ResourceIds.view_no_net_tips)
        failedTipsView = findViewById(ResourceIds.view_failed_tips)
        forceLoginView = findViewById(ResourceIds.tv_mnemonic_login_as_new)
    }

    private fun initListeners() {
        importButton.setOnClickListener { onImportClicked(it) }
        backButton.setOnClickListener { onBackClicked(it) }
        pasteButton.setOnClickListener { onPasteClicked(it) }
    }

    /**
     * Maps each view model stream to one handler; a null migrateStatus is treated as a failure.
     */
    private fun observeViewModel() {
        viewModel.apply {
            migrateResultLive.observe(this@MnemonicLoginActivity) { pass ->
                onMnemonicValidated(pass)
            }
            migrateStatus.observe(this@MnemonicLoginActivity) { success ->
                onLoginResult(success == true)
            }
            mnemonicWordsLive.observe(this@MnemonicLoginActivity) { list ->
                onAutoCompleteResult(list?.toList())
            }
        }
    }


    /**
     * Accepts the clipboard only if it splits into exactly 18 words, e.g. "1.apple 2.banana …"
     * yields the bare words; anything else shows the invalid tip and disables import.
     */
    private fun onPasteClicked(view: View) {
        val rawString = ClipboardHelper.INSTANCE.getText()

        if (rawString.isNullOrEmpty()) {
            showInvalidMnemonicTip()
            return
        }

        val words = splitMnemonicWords(rawString)
        if (words.size != 18) {
            showInvalidMnemonicTip()
            return
        }
        wordAdapter!!.apply {
            // Clears every bound edit text before the list is swapped, so text from earlier typing
            // is not left in cells that rebind.
            wordEditTexts.forEach { _, editText -> editText.text.clear() }
            this.words = words.toMutableList()
            notifyDataSetChanged()
        }
        // The button state is read from the edit texts, which are refilled on rebind, so the check
        // waits 200 ms for the rebound cells to hold their text.
        recyclerView.postDelayed({
            updateImportButtonState()
        }, 200)
    }

    /**
     * A selected button means all 18 cells are non-empty; the adapter's joined mnemonic string is
     * then sent for validation.
     */
    private fun onImportClicked(view: View) {
        if (importButton.isSelected) {
            wordAdapter?.let {
                viewModel.migrateMnemonicStartOnNewDevice(it.getMnemonicString())
            }
        }
    }

    /**
     * enterButton is only selected by handleMigrateDone, so this does nothing until the import
     * succeeds; the loading dialog is shown with a 150000 ms argument before work is launched on
     * the IO dispatcher.
     */
    private fun onEnterClicked(view: View) {
        if (!enterButton.isSelected) {
            return
        }
        showLoading(150000L)
        lifecycleScope.launch(Dispatchers.IO) {
            HandleMigrateDoneLambda(this@MnemonicLoginActivity).run(this)
        }
    }

    private fun onBackClicked(view: View) {
        lifecycleScope.launch(Dispatchers.Main) {
            InitListenerMainLambda(this@MnemonicLoginActivity).run(this)
        }
    }

    private fun onResetPasswordClicked(view: View) {
        ResetPasswordNewActivity.startWithFileName(this, passcode)
    }

    /**
     * Asks for confirmation first; the negative label has a null action and only the positive one
     * opens the login-as-new reset flow.
     */
    private fun onForceLoginClicked(view: View) {
        WmAlertDialog.showOnce(
            fm,
            getString(StringResourceIds.FORCE_LOGIN_NOTICE_ONE),
            getString(StringResourceIds.FORCE_LOGIN_NOTICE_TWO),
            getString(StringResourceIds.NO),
            null,
            getString(StringResourceIds.YES),
            {
                ResetPasswordNewActivity.startFromLoginAsNew(this)
            }
        )
    }

    /**
     * Set on success to make onBackPressed ignore back presses.
     */
    private var migrateSucceeded = false
    /**
     * successHandled and failureHandled together ensure whichever of DONE or FAILED is handled
     * first sets the outcome views; the later one only cancels timers and sets flags.
     */
    private var successHandled = false
    private var failureHandled = false

    /**
     * Null state values from the stream are ignored.
     */
    private fun onMigrateStateChanged(state: Int?) {
        state?.let { handleMigrateState(it) }
    }

    /**
     * The keyboard is hidden on both outcomes; a rejected mnemonic shows a toast and then runs the
     * invalid-check coroutine.
     */
    private fun onMnemonicValidated(pass: Boolean) {
        KeyboardUtils.hideKeyboard(this)
        if (pass) {
            showMigrateStart()
        } else {
            showToast(getString(StringResourceIds.INVALID_MNEMONIC_TIPS))
            performInvalidCheck()
        }
    }

    private fun onLoginResult(success: Boolean) {
        if (success) {
            MainActivity.startMainWithTab(this)
        } else {
            showToast(getString(StringResourceIds.QR_LOGIN_FAILED))
        }
    }

    /**
     * Anchors on the first cell of the focused row, computed as focusedPosition / 3 * 3, e.g.
     * focus 7 gives anchor 6. Both cells are looked up in the layout manager, and if either is not
     * laid out, no popup is shown.
     */
    private fun onAutoCompleteResult(list: List<String>?) {
        if (list.isNullOrEmpty()) {
            return
        }

        Logger.d("Mne auto complete $list")
        val anchorPosition =
            recyclerView.layoutManager!!.findViewByPosition(
                wordAdapter!!.focusedPosition / 3 * 3
            )

        val realItemView =
            recyclerView.layoutManager!!.findViewByPosition(
                wordAdapter!!.focusedPosition
            )

        val realPosition = wordAdapter!!.focusedPosition / 3
        Logger.d("Mne auto complete anchor position$realPosition , realPosition:${wordAdapter!!.focusedPosition}")
        if (anchorPosition != null && realItemView != null) {
            showAutoCompletePopup(list, anchorPosition, realItemView)
        }
    }

    /**
     * Marks the migration ended so no new finalize timer is created, stops polling, and takes the
     * normal failure path.
     */
    private fun onFinalizeTimeout() {
        migrateEnded = true
        viewModel.stopFetchState()
        handleMigrateState(MigrateState.FAILED)
    }

    /**
     * Called every second by netTimer: stores isInternetReady into WmApp.isLoggedIn and
     * isNetTimeSynced into isPrivacyAccepted, then shows the no-network tip unless both are true.
     */
    private fun updateNetworkStatus(data: SystemStatusData?) {
        data ?: return
        val appInstance = WmApp
        appInstance.isLoggedIn = data.isInternetReady()
        appInstance.isPrivacyAccepted = data.isNetTimeSynced()
        Logger.d("onEvent internetOk:${appInstance.isLoggedIn}, swarmOk:${appInstance.isPrivacyAccepted}")
        setVisibleIf(
            noNetTipsView,
            !(appInstance.isLoggedIn && appInstance.isPrivacyAccepted)
        )
    }

    /**
     * Called on each finalize-timer tick once five minutes or less remain. A sync rate above 0.9
     * fails with the network tip hidden. Otherwise, if both network flags are false (including
     * null data), it fails and then flips the tips so the network one shows instead of the generic
     * failure one. In any other case only migrationComplete changes.
     */
    private fun handleSystemStatus(data: SystemStatusData?) {
        migrationComplete = true
        val syncRate = parseSyncRate(data?.syncRate)
        if (syncRate > 0.9f) {
            setVisibleIf(noNetTipsView, false)
            handleMigrateFailed()
            return
        }
        val appInstance = WmApp
        appInstance.isLoggedIn = data?.isInternetReady() == true
        appInstance.isPrivacyAccepted = data?.isNetTimeSynced() == true
        if (!appInstance.isLoggedIn && !appInstance.isPrivacyAccepted) {
            handleMigrateFailed()
            setVisibleIf(noNetTipsView, true)
            setVisibleIf(failedTipsView, false)
        }
    }

    /**
     * Scales the integer rate by 1/1000, e.g. 950 becomes 0.95, which trips the 0.9 check, while
     * 900 gives exactly 0.9 and does not; null yields 0.
     */
    private fun parseSyncRate(syncRate: Int?): Float {
        return syncRate?.toFloat()?.times(1f)?.div(1000) ?: 0.0f
    }

    /**
     * Cancels both timers and sets both completion flags so neither timer is recreated, refreshes
     * avatar and name, and stops polling. The success views are applied only if no outcome was
     * shown yet: the enter button is selected and wired, back is hidden and blocked, and the reset
     * link appears.
     */
    private fun handleMigrateDone() {
        Logger.d("migrate handleMigrateState:osne_migrate_done")
        netTimer?.cancel()
        finalizeTimer?.cancel()
        migrationComplete = true
        migrateEnded = true
        fetchMigrateAvatar()
        fetchMigrateName()
        viewModel.stopFetchState()
        viewModel.cancelMigration()
        if (!(failureHandled || successHandled)) {
            statusTipsView.text = getString(StringResourceIds.IMPORT_SUCCEEDED)
            statusTipsView.setTextColor(getColor(ColorIds.green_2bcea0))
            enterButton.isSelected = true
            enterIconView.isSelected = enterButton.isSelected
            migrateSucceeded = true
            backButton.visibility = View.GONE
            setVisibleIf(noNetTipsView, false)
            setVisibleIf(failedTipsView, false)
            enterButton.visibility = View.VISIBLE
            resetPasswordView.visibility = View.VISIBLE
            enterButton.setOnClickListener(::onEnterClicked)
            resetPasswordView.setOnClickListener(::onResetPasswordClicked)
            successHandled = true
        }
    }

    /**
     * Timers and flags are updated every time, but the failure views and the force-login link are
     * applied only if no outcome was shown yet.
     */
    private fun handleMigrateFailed() {
        netTimer?.cancel()
        finalizeTimer?.cancel()
        migrationComplete = true
        migrateEnded = true
        Logger.d("migrate handleMigrateState:osne_migrate_failed")
        if (!(failureHandled || successHandled)) {
            viewModel.stopFetchState()
            noNetTipsView.visibility = View.GONE
            failedTipsView.visibility = View.VISIBLE
            statusTipsView.text = getString(StringResourceIds.IMPORT_FAILED)
            statusTipsView.setTextColor(getColor(ColorIds.red_error_f31629))
            setVisibleIf(forceLoginView, true)
            forceLoginView.setOnClickListener(::onForceLoginClicked)
            failureHandled = true
        }
    }

    /**
     * Created at most once, on the first migrate state while migrationComplete is false; it runs
     * 600000 ms (10 minutes) with a 1 s tick refreshing network status, and its onFinish does
     * nothing.
     */
    var netTimer: CountDownTimer? = null
    /**
     * Blocks creation of netTimer once any terminal path or the finalize check has run.
     */
    private var migrationComplete = false
    /**
     * Blocks creation of finalizeTimer once the migration has ended.
     */
    private var migrateEnded = false
    private var finalizeTimer: CountDownTimer? = null

    /**
     * Every state first ensures netTimer is running. NONE through TRANSFERRING only log; FINALIZE
     * starts a second timer; DONE and FAILED go to the terminal handlers.
     */
    private fun handleMigrateState(inputState: Int) {
        if (netTimer == null && !migrationComplete) {
            netTimer = object : CountDownTimer(10 * 60 * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    Logger.d("migrate handler: timerNet handle ui")
                    updateNetworkStatus(SettingRepository.getSystemStatus())
                }

                override fun onFinish() {}
            }
            netTimer?.start()
        }

        if (inputState == MigrateState.NONE) {
            Logger.d("migrate handleMigrateState:osne_migrate_none")
        } else if (inputState == MigrateState.PAIRING) {
            Logger.d("migrate handleMigrateState:osne_migrate_pairing")
        } else if (inputState == MigrateState.PREPARE) {
            Logger.d("migrate handleMigrateState:osne_migrate_prepare")
        } else if (inputState == MigrateState.PREPARE_PASSCODE) {
            Logger.d("migrate handleMigrateState:osne_migrate_prepare_passcode")
        } else if (inputState == MigrateState.TRANSFERRING) {
            Logger.d("migrate handleMigrateState:osne_migrate_transferring")
        } else if (inputState == MigrateState.FINALIZE) {
            Logger.d("migrate handleMigrateState:osne_migrate_finalize")
            // The finalize timer also runs 10 minutes. While more than 300000 ms remain, ticks
            // only log. After that, each tick stops netTimer and checks system status, e.g. at
            // 299000 ms left it logs 299 s and checks. This repeats every second until a failure
            // path cancels the timer, and reaching zero forces the timeout failure.
            if (finalizeTimer == null && !migrateEnded) {
                finalizeTimer = object : CountDownTimer(10 * 60 * 1000L, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        Logger.d("migrate handleNewDeviceMigrateState:osne_migrate_finalize : countdown timer total:${millisUntilFinished.toFloat() / 1000f}")
                        if (millisUntilFinished <= 5 * 60 * 1000L) {
                            Logger.d("migrate handler: timerTotal handle ui millisUntilFinished[${millisUntilFinished / 1000}s]")
                            netTimer?.cancel()
                            migrationComplete = true
                            handleSystemStatus(SettingRepository.getSystemStatus())
                            return
                        }
                        Logger.d("migrate handler: timerNet handle ui")
                    }

                    override fun onFinish() {
                        onFinalizeTimeout()
                    }
                }
                finalizeTimer?.start()
            }
        } else if (inputState == MigrateState.DONE) {
            Logger.d("raw migrate handleMigrateState:osne_migrate_done")
            handleMigrateDone()
        } else if (inputState == MigrateState.FAILED) {
            Logger.d("raw migrate handleMigrateState:osne_migrate_failed")
            handleMigrateFailed()
        }
    }

    /**
     * Runs the invalid-check work on the main dispatcher inside the activity's lifecycle scope.
     */
    private fun performInvalidCheck() {
        lifecycleScope.launch(Dispatchers.Main) {
            PerformInvalidCheckLambda(this@MnemonicLoginActivity).run(this)
        }
    }

    /**
     * Scans every edit text held in the adapter's wordEditTexts SparseArray; one empty cell is
     * enough to deselect import.
     */
    private fun updateImportButtonState() {
        val adapter = wordAdapter ?: return
        var hasEmptyWord = false
        adapter.wordEditTexts.forEach { _, editText ->
            if (editText.text.isNullOrEmpty()) {
                hasEmptyWord = true
            }
        }
        if (hasEmptyWord) {
            resetImportButton()
        } else {
            setImportButtonSelected()
        }
    }

    private fun resetImportButton() {
        importButton.isSelected = false
    }

    private fun setImportButtonSelected() {
        importButton.isSelected = true
    }

    /**
     * Observation of migrateState starts only after the mnemonic is accepted, so state changes
     * drive the UI only from this point on; the word grid is then replaced by the titled status
     * container.
     */
    private fun showMigrateStart() {
        viewModel.migrateState.observe(this@MnemonicLoginActivity) { state ->
            onMigrateStateChanged(state)
        }
        scrollView.visibility = View.GONE
        setVisibleIf(titleView, true)
        migrateStartContainer.visibility = View.VISIBLE
        fetchMigrateAvatar()
        fetchMigrateName()
    }

    /**
     * Both fetch helpers skip work when AppStatusManager reports the process invalid, and
     * otherwise run their loader on the IO dispatcher.
     */
    private fun fetchMigrateAvatar() {
        if (AppStatusManager.isProcessInvalid()) return
        lifecycleScope.launch(Dispatchers.IO) {
            fetchNewDeviceMigrateAvatarIo()
        }
    }

    private fun fetchMigrateName() {
        if (AppStatusManager.isProcessInvalid()) return
        lifecycleScope.launch(Dispatchers.IO) {
            fetchNewDeviceMigrateNameIo()
        }
    }

    private fun showInvalidMnemonicTip() {
        resetImportButton()
        showToast(getString(StringResourceIds.INVALID_MNEMONIC_TIPS))
    }

    /**
     * Moves start forward to the first letter, then end back to the last letter, and splits the
     * span on runs of non-ASCII letters. For example, " 1.apple, 2.pear!" becomes "apple, 2.pear"
     * and then [apple, pear]. Input with no letters leaves an empty span and an empty list.
     */
    private fun splitMnemonicWords(input: String): List<String> {
        // 只保留首尾为字母的有效单词片段
        var start = 0
        var end = input.length - 1
        var isWord = false
        while (start <= end) {
            val char = if (!isWord) input[start] else input[end]
            if (!isWord) {
                if (char.isLetter()) {
                    isWord = true
                } else {
                    start++
                }
            } else {
                if (char.isLetter()) {
                    break
                } else {
                    end--
                }
            }
        }
        return input.substring(start, end + 1)
            .split(Regex("[^a-zA-Z]+"))
            .filter { it.isNotBlank() }
    }

    private fun showAutoCompletePopup(list: List<String>?, anchor: View, realItemView: View) {
        if (list == null || list.isEmpty()) {
            return
        }

        // Any popup already showing is closed before a new one is built.
        autoCompletePopup?.takeIf { it.isShowing }?.dismiss()

        // 判断是否需要锁定行数
        val isLockCount = list.size > 3
        // More than three suggestions get ceil(n / 3) rows capped at six, e.g. 10 gives 4 rows and
        // 25 gives 6; three or fewer use one row.
        val rowCount = if (isLockCount) {
            min(6, ceil(list.size / 3.0).toInt())
        } else {
            1
        }
        val popView = View.inflate(this@MnemonicLoginActivity, LayoutRes2.pop_mne_auto_complete, null)
        val popWll = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popWll.setBackgroundDrawable(BitmapDrawable())
        autoCompletePopup = popWll
        // Not focusable so typing stays in the grid cell, while touches outside close the popup.
        popWll.isFocusable = false
        popWll.isOutsideTouchable = true
        val arrowView = popView.findViewById<ImageView>(ResourceIds.iv_mne_auto_complete_arrow)
        val lp = arrowView.layoutParams as LinearLayout.LayoutParams
        // Puts the arrow under the centre of the focused cell: the cell's left plus half its
        // width, minus dp5, plus 16 dp, e.g. left 200 px and width 100 px gives 250 px minus dp5
        // plus 16 dp.
        lp.leftMargin = realItemView.left + realItemView.width / 2 - resources.getDimensionPixelSize(
            DimenRes.dp5
        ) + 16.dpToPx()
        arrowView.layoutParams = lp

        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // 动态计算实际需要宽度
        val popViewWidth = DimensionUtils.getScreenWidth() - resources.getDimensionPixelSize(
            DimenRes.dp16
        ) * 2
        val popViewHeight = 120.dpToPx()

        val popRecyclerView: RecyclerView = popView.findViewById(ResourceIds.rv_mne_auto_complete)
        val pop_radius = 5.dpToPx()
        setRoundCornerOutline(popRecyclerView, pop_radius)
        popRecyclerView.background = ThemeUtils.getThemeDrawable(
            ColorIds.mne_login_auto_complete_pop_bg_color
        )
        popRecyclerView.adapter = MnemonicAutoCompleteAdapter(list)
            .apply { setListener(this@MnemonicLoginActivity) }
        popRecyclerView.layoutManager = GridLayoutManager(this, 3)

        // 处理预计算布局
        val parent = if (list.size >= 3) {
            popRecyclerView.post {
                // 根据实际子项高度计算（假设第一个子项）
                adjustRecyclerHeightByRows(
                    recyclerView = popRecyclerView,
                    rowCount = rowCount,
                    popupViewWith = popViewWidth
                )
            }
            anchor
        } else if (list.size == 1) {
            popRecyclerView.post {
                // 根据实际子项高度计算（假设第一个子项）
                adjustRecyclerHeightSingle(
                    recyclerView = popRecyclerView,
                    popupViewWith = popViewWidth
                )
            }
            anchor
        } else {
            popRecyclerView.post {
                // 根据实际子项高度计算（假设第一个子项）
                adjustRecyclerHeightMultiRow(
                    recyclerView = popRecyclerView,
                    popupViewWith = popViewWidth
                )
            }
            realItemView
        }
        val mEditText = realItemView.findViewById<EditText>(ResourceIds.et_mne_login_list_item)
        // The popup is not shown when the top suggestion already equals the typed text, and focus
        // is handed back to the edit text afterwards.
        if (list[0] != mEditText.text.toString()) {
            autoCompletePopup?.showAsDropDown(parent)
        }
        mEditText.requestFocus()
    }

    /**
     * Sets the height to the first child's height times rowCount, e.g. 40 px times 4 rows gives
     * 160 px, plus the given width and 16 dp side margins; if no child is laid out yet, nothing
     * changes.
     */
    private fun adjustRecyclerHeightByRows(recyclerView: RecyclerView, rowCount: Int, popupViewWith: Int) {
        val firstChild = recyclerView.getChildAt(0)
        if (firstChild != null) {
            val totalHeight = firstChild.height * rowCount
            val currentParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            currentParams.height = totalHeight
            currentParams.width = popupViewWith
            currentParams.marginStart = 16.dpToPx()
            currentParams.marginEnd = 16.dpToPx()
            recyclerView.layoutParams = currentParams
        }
    }

    /**
     * Same as the row-based sizing, with the height of exactly one child.
     */
    private fun adjustRecyclerHeightSingle(recyclerView: RecyclerView, popupViewWith: Int) {
        val firstChild = recyclerView.getChildAt(0)
        if (firstChild != null) {
            val totalHeight = firstChild.height
            val currentParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            currentParams.height = totalHeight
            currentParams.width = popupViewWith
            currentParams.marginStart = 16.dpToPx()
            currentParams.marginEnd = 16.dpToPx()
            recyclerView.layoutParams = currentParams
        }
    }

    /**
     * Despite handling the two-suggestion case, it sizes the list to one child's height, since two
     * items fit in one three-column row.
     */
    private fun adjustRecyclerHeightMultiRow(
        recyclerView: RecyclerView,
        popupViewWith: Int
    ) {
        val firstChild = recyclerView.getChildAt(0)
        if (firstChild != null) {
            val totalHeight = firstChild.height
            val currentParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            currentParams.height = totalHeight
            currentParams.width = popupViewWith
            currentParams.marginStart = 16.dpToPx()
            currentParams.marginEnd = 16.dpToPx()
            recyclerView.layoutParams = currentParams
        }
    }

    companion object {
        /**
         * Puts the switch-account flag under the key onCreate reads back, then starts the activity
         * from the caller.
         */
        fun start(activity: Activity, fromSwitchAccount: Boolean = false) {
            val intent = Intent(activity, MnemonicLoginActivity::class.java).apply {
                putExtra("intent_from_switch_account", fromSwitchAccount)
            }
            activity.startActivity(intent)
        }
    }
}
