/*
 * Lets the user pick one of the locally stored accounts from a carousel and unlock it with a
 * passcode, or branch to registration, mnemonic recovery or QR migration. onCreate reads the
 * launch extras, binds views, wires listeners and resets the repository page id. Each onResume
 * rebuilds the list from the native user count, or hands off to registration when there are none,
 * and centres the carousel on the current user. The layout manager's selection callback and item
 * clicks keep tempIndex on the centred user. Login sends that index and the typed passcode to the
 * native login call on the IO dispatcher, then returns to the main thread to show success or
 * failure. LoginRepository is shared state here: this screen reads currentUserIndex and writes
 * uid, isLogin, currentUserCount, currentUserIndex and lastPageId.
 */
package com.jalberio.im.component.login.ui

import Peers.AppConstants
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import statusbar.StatusBarUtils as StatusBarCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.LoginUserListLayoutManager
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.login.data.model.User
import com.jalberio.im.component.login.mnemonic.MnemonicLoginActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.main.VersionHelper
import com.jalberio.im.component.qr.CodeMigrateActivity
import com.jalberio.im.component.register.ui.RegisterActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.ScreenHelper
import com.jalberio.im.component.utils.extension.afterTextChanged
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.mainThreadDelay
import com.jalberio.im.component.utils.extension.setInVisible
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.showOnce
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.utils.extension.toUtf8String
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toastFailed
import com.jalberio.im.component.utils.extension.visible
import com.jalberio.im.core.BaseActivity
import Peers.NativeClassHolder
import com.jalberio.im.library.base.util.SoftKeyboardStateHelper

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import unnamed.LoginRepository

/**
 * Implements the soft keyboard listener to scroll the form, and the adapter's click and long-click
 * callbacks to select an account or offer to delete it.
 */
class LoginActivity : BaseActivity(), SoftKeyboardStateHelper.SoftKeyboardStateListener,
    LoginUserListAdapter.OnLoginUserListItemClickCallback,
    LoginUserListAdapter.OnLoginUserListItemLongClickCallback {
    private lateinit var recyclerView: RecyclerView
    lateinit var dumbName: TextView
    private lateinit var enter: EditText
    private lateinit var login: TextView
    private lateinit var scroll: ScrollView

    private lateinit var logoContainer: View
    private lateinit var create: View
    private lateinit var qrLogin: ImageView
    private lateinit var mnemonic: TextView

    private lateinit var head: ImageView
    private lateinit var tip: TextView

    private lateinit var adapter: LoginUserListAdapter
    private lateinit var manager: LoginUserListLayoutManager
    private var keyboardHelper: SoftKeyboardStateHelper? = null
    /**
     * Set by the keyboard callbacks; a long click reads it to decide whether the keyboard must be
     * hidden before the delete popup opens.
     */
    private var keyboardOpened = false
    /**
     * Stringified adapter position last reported by the layout manager's selection callback;
     * clicks compare against it, so only the already-centred item can be long-clicked for
     * deletion.
     */
    private var lastClickedPosition: String = ""

    /**
     * Shown while a login runs, and hidden again on the result, on pause and on destroy.
     */
    lateinit var progress: ProgressBar
    /**
     * Written on the IO dispatcher with the native login result and read back on the main thread,
     * so it is an AtomicBoolean.
     */
    var isAllSet = AtomicBoolean(false)

    /**
     * Filled from the "intent_from" extra; FROM_SWITCH_ACCOUNT hides account creation and mnemonic
     * entry and drops the current user from the list.
     */
    private var from: Int = FROM_NORMAL_LOGIN
    private lateinit var loginWrapper: View
    private lateinit var titleContainer: View

    //the user index of the selected item
    var tempIndex = -1

    //remember the last index selected before switching
    private var lastIndex = -1


    /**
     * When true, updateList attaches the carousel at the last adapter position instead of the
     * current user.
     */
    private var isFromRegisterSuccess = false

    /**
     * parseIntent must come first because both view handlers read from. initView must precede
     * initListener, which uses the bound views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes2.activity_login)
        parseIntent()
        initView()
        initListener()
        initFirstSight()
    }

    private fun initFirstSight() {
        // onBackPressed sets lastPageId to 3 in switch mode; this resets it for a fresh entry.
        LoginRepository.lastPageId = 0
    }

    private fun initView() {
        recyclerView = findViewById(ResourceIds.rv_login_user_list)
        dumbName = findViewById(ResourceIds.tv_login_list_dumb_user_name)
        scroll = findViewById(ResourceIds.sv_login_activity)
        logoContainer = findViewById(ResourceIds.view_activity_login_logo_container)
        login = findViewById(ResourceIds.tv_login_page_login)
        loginWrapper = findViewById(ResourceIds.view_login_page_login)
        create = findViewById(ResourceIds.bt_login_page_create_account)
        enter = findViewById(ResourceIds.ed_login_pass_code)
        qrLogin = findViewById(ResourceIds.iv_login_page_qr)

        titleContainer = findViewById(ResourceIds.view_activity_title)

        mnemonic = findViewById(ResourceIds.bt_login_page_mnemonic_backup)
        progress = findViewById(ResourceIds.pb_login)
        head = findViewById(ResourceIds.iv_login_page_face)
        tip = findViewById(ResourceIds.tv_login_tips_wrong_text)

        // At most one of the two handlers acts, depending on from; any other value leaves both
        // containers as the layout declares them.
        handleNormalLogin()
        handleSwitchAccount()

    }

    private fun handleNormalLogin() {
        if (from == FROM_NORMAL_LOGIN) {
            logoContainer.visibility = View.VISIBLE
            titleContainer.visibility = View.GONE
        }
    }

    private fun handleSwitchAccount() {
        if (from == FROM_SWITCH_ACCOUNT) {
            logoContainer.visibility = View.GONE
            titleContainer.visibility = View.VISIBLE
            // These title-bar views are looked up only in switch mode. The QR button is hidden,
            // but a click on it would still open CodeMigrateActivity with intent_from 0.
            val back = findViewById<View>(ResourceIds.view_activity_title_back)
            val qrSwitch = findViewById<View>(ResourceIds.iv_login_page_qr_title)
            qrSwitch.visibility = View.GONE
            mnemonic.visibility = View.GONE
            create.visibility = View.GONE
            back.setOnClickListener {
                onBackPressed()
            }

            qrSwitch.setOnClickListener {
                val intent = Intent(this, CodeMigrateActivity::class.java)
                intent.putExtra("intent_from", 0)
                startActivity(intent)
            }
        }
    }

    /**
     * Records page id 3 only when leaving the switch-account variant, then finishes through
     * finishAfterTransition so any shared-element transition plays in reverse.
     */
    override fun onBackPressed() {
        if (from == FROM_SWITCH_ACCOUNT) {
            LoginRepository.lastPageId = 3
        }
        finishAfterTransition()
    }

    override fun setStatusBar() {
        // Overrides the base activity's status bar hook with the common blue colour.
        StatusBarCompat.setStatusBarColor(this, getColor(ColorIds.blue_common), false)
    }

    private fun parseIntent() {
        // isFromRegisterSuccess changes only when the extra is present; otherwise it keeps its
        // false default.
        from = intent.getIntExtra("intent_from", FROM_NORMAL_LOGIN)
        if (intent.hasExtra("intent_register_to_login")) {
            isFromRegisterSuccess =
                intent.getBooleanExtra("intent_register_to_login", false)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // The list is rebuilt on every resume, so accounts added or removed on other screens
        // appear after returning.
        updateList()
        VersionHelper.checkVersion()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateList(){
        // Returning early here also skips the lastIndex reset at the end of the method.
        if (AppStatusManager.isProcessInvalid()) {
            Timber.d("current status : invalid APP_STATUS_FORCE_KILLED")
            return
        }
        // A count of zero forwards this activity's intent to registration and finishes, so the
        // empty list is never shown.
        LoginRepository.currentUserCount = NativeClassHolder.instance.osnUserCount()
        if (LoginRepository.currentUserCount == 0) {
            RegisterActivity.startActivity(this, intent)
            finish()
        } else {
            // The old items are cleared before the new list is set. In switch mode fetchUsers
            // leaves out the current user.
            adapter.list.clear()

            //remove self in switch account menu
            val removeSelf = from == FROM_SWITCH_ACCOUNT
            adapter.setList(
                fetchUsers(
                    LoginRepository.currentUserCount,
                    removeSelf
                )
            )

            adapter.notifyDataSetChanged()
            if (!isFromRegisterSuccess) {
                // Scans positions 30000 to 40000 for the first one whose user (position mod size)
                // has currentUserIndex. Example: three users with indices 0, 1, 2 and current
                // index 2 give 30000→0, 30001→1, 30002→2, so 30002 is used. If the index was not
                // found, the fallback is currentUserIndex + size × 5000; four users and index 1
                // give 20001.
                val expectPosition =
                    if (LoginRepository.currentUserIndex != -1) {
                        var position = 30000
                        var found = false

                        //util obtain the position corresponding to the current user index
                        while (adapter.list.isNotEmpty() && position < 40001) {
                            if (adapter.list[position % adapter.list.size].index == LoginRepository.currentUserIndex) {
                                found = true
                                break
                            }
                            position += 1
                        }
                        if (found) {
                            position
                        } else {
                            LoginRepository.currentUserIndex + adapter.list.size * 5000
                        }
                    } else {
                        30000
                    }

                Timber.d("login index original Position$expectPosition")

                // With fewer than five users, the computed position is ignored. The carousel is
                // attached at lastIndex (saved in onPause) if set, otherwise at currentUserIndex,
                // and either index is used directly as the position.
                manager.attach(recyclerView, if (adapter.list.size < 5) {
                    if (lastIndex != -1) {
                        lastIndex
                    } else {
                        LoginRepository.currentUserIndex
                    }
                } else {
                    expectPosition
                })
            } else {
                // After a successful registration, the carousel starts at the final adapter
                // position, itemCount - 1.
                manager.attach(
                    recyclerView,
                    adapter.itemCount - 1
                )
            }
        }
        // Cleared so the selection saved in onPause is restored only on the next resume.
        lastIndex = -1
    }

    private fun initListener() {
        keyboardHelper =
            SoftKeyboardStateHelper(this.window.decorView, false).also {
                it.addSoftKeyboardStateListener(this)
            }

        // The adapter receives dumbName and reports clicks and long clicks back to this activity.
        adapter = LoginUserListAdapter(dumbName).also {
            it.setItemClickCallback(this)
            it.setItemLongClickCallback(this)
        }
        recyclerView.adapter = adapter

        manager = LoginUserListLayoutManager(0).also {
            // Positions can exceed the list size, so they are reduced modulo the size. With three
            // users, position 30004 maps to list[1].
            it.setOnItemSelectedListener { recyclerView, item, position ->
                lastClickedPosition = position.toString()
                tempIndex = adapter.list[position % adapter.list.size].index
                Timber.d("login index onItemSelected:${position}")
            }
        }
        recyclerView.layoutManager = manager

        mnemonic.setOnDebouncedClickListener {
            startActivity(Intent(this, MnemonicLoginActivity::class.java))
        }

        qrLogin.setOnDebouncedClickListener {
            // The system status is fetched once here and stored globally on WmApp. A null status
            // counts as both flags false.
            val status = SettingRepository.fetchSystemStatusOnceBeforeLogin()
            WmApp.internetOk = status?.internetOk ?: false
            WmApp.swarmOk = status?.swarmOk ?: false
            Timber.d("login clicked, internet ok?[${WmApp.internetOk}], swam ok?[${WmApp.swarmOk}]")
            // The flow stops at showNoNetDialog only when both flags are false; either one being
            // ok is enough to continue to CodeMigrateActivity.
            if (!WmApp.internetOk && !WmApp.swarmOk) {
                showNoNetDialog()
                return@setOnDebouncedClickListener
            }
            val intent = Intent(this, CodeMigrateActivity::class.java)
            intent.putExtra("intent_from", 0)
            startActivity(intent)
        }

        create.setOnDebouncedClickListener {
            RegisterActivity.startActivity(this, intent, noChoice = true)
        }

        // Typing again clears the red face and tip that loginError shows together, but only while
        // both are visible.
        enter.afterTextChanged {
            if (head.visible()) {
                if (tip.visible()) {
                    head.setInVisible(true)
                    tip.setInVisible(true)
                }
            }
            // Six characters is the threshold for the active button style. At five characters the
            // button is light blue with white text; at six it is white with blue text.
            if (enter.text.length >= 6) {
                loginWrapper.background = ContextCompat.getDrawable(
                    this,
                    DrawableIds.shape_solid_white_radius_25
                )
                login.setTextColor(getColor(ColorIds.blue_common))
            } else {
                loginWrapper.background = ContextCompat.getDrawable(
                    this, DrawableIds.shape_solid_ligth_blue_radius_25
                )
                login.setTextColor(getColor(ColorIds.white))
            }
        }

        // The Done key logs in without the six-character check that the button applies. Returning
        // false lets the keyboard's default Done handling still run.
        enter.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performLogin(this.enter)
            }
            return@setOnEditorActionListener false
        }

        loginWrapper.setOnDebouncedClickListener {
            if (enter.text.length >= 6) {
                performLogin(this.enter)
            }
        }

        // Any touch on the scroll view hides the keyboard. Returning false lets the scroll view
        // still handle the touch.
        scroll.setOnTouchListener { v, event ->
            KeyBoardHelper.hide(this)
            false
        }

    }

    /**
     * Catches only exceptions thrown while login starts its coroutine; it reports them with a
     * toast instead of letting them reach the click handler.
     */
    private fun performLogin(enter: EditText) {
        try {
            login(enter)
        } catch (e: Exception) {
            toast("Native Crash Captured")
        }
    }

    /**
     * Runs in three stages: UI lock on the main thread, native login and contact lookup on IO,
     * then the result back on the main thread. The field stays disabled until the result is shown.
     * Exceptions, including cancellation of lifecycleScope, are only logged.
     */
    private fun login(enter: EditText) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                withContext(Dispatchers.Main) {
                    progress.visibility = View.VISIBLE
                    enter.isEnabled = false
                    KeyBoardHelper.hide(this@LoginActivity)
                }
                withContext(Dispatchers.IO) {
                    val current = System.currentTimeMillis()
                    // tempIndex is read here as it stands when this stage runs, and the passcode
                    // is passed as UTF-8 bytes.
                    val login = NativeClassHolder.instance.osnUserLogin(
                        tempIndex, enter.text.toString().toUtf8ByteArray()
                    )
                    if (login) {
                        // The uid falls back to an empty string when the self contact or its uid
                        // is null.
                        val uid = ConnectionRepository.fetchContactInfo(AppConstants.SELF_ID)?.uid ?: ""
                        LoginRepository.uid = uid
                    }
                    Timber.d("init time : normal login available ${System.currentTimeMillis() - current} mills, uid:[${LoginRepository.uid}]")
                    isAllSet.set(login)
                }
                withContext(Dispatchers.Main) {
                    progress.visibility = View.INVISIBLE
                    if (isAllSet.get()) {
                        loginSuccess()
                    } else {
                        loginError()
                    }
                    enter.isEnabled = true
                }

            } catch (ex: Exception) {
                Timber.e(ex, "Cancelled")
            }
        }
    }

    /**
     * The login event is posted with zero delay. The repository updates and the move to
     * MainActivity then happen inside mainThreadDelay, and this activity is not finished here.
     */
    fun loginSuccess() {
        LiveEventBus.get("osne_event_user_login", Boolean::class.javaObjectType)
            .postDelay(true, 0)
        mainThreadDelay {
            LoginRepository.isLogin = true
            LoginRepository.currentUserCount = NativeClassHolder.instance.osnUserCount()
            // Saving tempIndex here makes the next updateList centre on the account that just
            // logged in.
            LoginRepository.currentUserIndex = tempIndex
            Timber.d("login index LoginRepository.currentUserIndex : ${LoginRepository.currentUserIndex}")
            head.visibility = View.INVISIBLE
            tip.visibility = View.INVISIBLE
            head.background = ContextCompat.getDrawable(this, DrawableIds.ic_common_green_face)
            MainActivity.startActivity(this, intent)
        }
    }

    /**
     * Shows the red face and the wrong-passcode tip, which the next edit of the passcode field
     * clears.
     */
    fun loginError() {
        head.visibility = View.VISIBLE
        head.background = ContextCompat.getDrawable(this, DrawableIds.ic_common_red_face)
        tip.visibility = View.VISIBLE
        progress.visibility = View.INVISIBLE
    }

    override fun onPause() {
        super.onPause()
        progress.visibility = View.INVISIBLE
        // Saves the selected user index so the next updateList can restore it for lists shorter
        // than five.
        lastIndex = tempIndex
    }

    /**
     * Produces User(i) for every i from 0 to userCount - 1, skipping currentUserIndex when
     * removeSelf is set. Example: count 3, current 1 and removeSelf give User(0) and User(2).
     */
    private fun fetchUsers(userCount: Int, removeSelf: Boolean): ArrayList<User> {
        val users = arrayListOf<User>()
        for (i in 0 until userCount) {
            val delete = removeSelf && LoginRepository.currentUserIndex == i
            if (!delete) {
                users.add(User(i))
            }
        }
        return users
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Only request code 5 with RESULT_OK moves the carousel, to the last adapter position,
            // as after registration.
            if (requestCode == 5) {
                manager.attach(
                    recyclerView,
                    adapter.itemCount - 1
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        progress.visibility = View.INVISIBLE
    }

    private fun showLoginFailed(@StringRes errorString: Int) {
        toastFailed()
    }

    /**
     * keyboardOpened records the state for long clicks. The form scrolls to scroll.bottom here and
     * back to 0 on close.
     */
    override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        Timber.d("Keyboard Opened keyboardHeightInPx: $keyboardHeightInPx")
        keyboardOpened = true
        scroll.smoothScrollTo(0, scroll.bottom)
    }

    override fun onSoftKeyboardClosed() {
        Timber.d("Keyboard Closed")
        keyboardOpened = false
        scroll.smoothScrollTo(0, 0)
    }

    /**
     * A click on an item other than the centred one scrolls it into place and selects its user
     * index. A click on the centred item does nothing.
     */
    override fun onItemClick(view: View, position: String, index: Int) {
        Timber.d("adapter.itemClickCallback:$position, lastClickedPosition:$lastClickedPosition")
        if (lastClickedPosition != position) {
            recyclerView.smoothScrollToPosition(Integer.parseInt(position))
            tempIndex = index
            Timber.d("login index onItemClick: $position")
        }
    }

    /**
     * Long clicks are ignored in switch mode and on any item that is not centred. Every path
     * returns false.
     */
    override fun onItemLongClick(view: View, position: String, index: Int): Boolean {
        //if from switch account menu,ignore
        if (from == FROM_SWITCH_ACCOUNT) return false
        if (lastClickedPosition != position) {
            return false
        }
        if (keyboardOpened) {
            KeyBoardHelper.hide(this)
            // After hiding the keyboard, the popup waits 300 ms before it opens.
            mainThreadDelay(300) {
                showDeletePop(index)
            }
        } else {
            showDeletePop(index)
        }
        return false
    }

    private fun showDeletePop(index: Int) {
        val contentView = View.inflate(this, LayoutRes2.pop_avatar_delete, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Setting a background drawable together with outsideTouchable lets a tap outside dismiss
        // the popup.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        val location = IntArray(2)
        recyclerView.getLocationOnScreen(location)
        // The content is measured before showing so its size can place it. Example: screen 1080
        // wide, popup 200×120, list top at 600 gives x = 440 and y = 480, centred just above the
        // list.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popupWindow.showAtLocation(
            this.window.decorView, Gravity.NO_GRAVITY,
            ScreenHelper.getScreenWidth() / 2 - contentView.measuredWidth / 2,
            location[1] - contentView.measuredHeight
        )

        contentView.setOnClickListener {
            // Invalid name bytes become an empty name in the formatted delete prompt.
            val bytes = NativeClassHolder.instance.osnUserGetName(index)
            var name: String = if (bytes.bytesValid()) {
                bytes!!.toUtf8String()
            } else ""
            val prompt = getString(StringResourceIds.DELETE_ACCOUNT_PROMPT2)
            name = String.format(prompt, name)
            // The confirm dialog is shown under tag "0", and the confirm button finds it by that
            // tag to dismiss it. A successful native removal rebuilds the list, which opens
            // registration if no users remain.
            TextConfirmedDialog(
                name,
                getString(StringResourceIds.CONFORMED_BUTTON), getColor(ColorIds.red_common),
                View.OnClickListener {
                    if (NativeClassHolder.instance.osnUserRemove(index)) {
                        updateList()
                    }
                    (supportFragmentManager.findFragmentByTag("0") as DialogFragment).dismiss()
                }
            ).showOnce(
                supportFragmentManager,
                "0"
            )
            // The popup closes as soon as the confirm dialog is requested.
            popupWindow.dismiss()
        }
    }

    companion object {

        /**
         * Values of the "intent_from" extra read by parseIntent.
         */
        val FROM_NORMAL_LOGIN = 0
        val FROM_SWITCH_ACCOUNT = 1

        /**
         * Copies data and clipData only when the source intent carries intent_from_route set to
         * true. No intent_from is set, so the screen opens in normal-login mode.
         */
        fun startActivity(from: BaseActivity, intent: Intent? = null) {
            val loginIntent = Intent(from, LoginActivity::class.java)
            intent?.let {
                if (intent.getBooleanExtra("intent_from_route", false)) {
                    loginIntent.putExtra("intent_from_route", true)
                    loginIntent.data = it.data
                    loginIntent.clipData = it.clipData
                }
            }
            from.startActivity(loginIntent)
        }

        /**
         * Clears the task and starts this screen in a new one, then finishes the calling activity.
         */
        fun startClearLastTask(restoreActivity: Activity) {
            val intent = Intent(restoreActivity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            restoreActivity.startActivity(intent)
            restoreActivity.finish()
        }

    }
}
