package com.jalberio.im.component.login.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.LoginUserListLayoutManager
import com.jalberio.im.component.commonui.dialog.LoginOptionsDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.login.callback.LoginInsetsAnimationCallback
import com.jalberio.im.component.login.callback.LoginRootViewDeferringInsetsCallback
import com.jalberio.im.component.login.web3.BoardingAccountActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.launch
import logging.Logger
import unnamed.LoginRepository

/**
 * Account list: pick one of the accounts on this device and enter its passcode (or log in
 * automatically where the core allows it), remove an account by a long press, add another one
 * (create, QR, mnemonic). Opened from start with no logged-in user, or from Personal to switch
 * users.
 */
class LoginNewActivity : BaseActivity() {

    lateinit var root: View
    lateinit var loginContainer: View
    lateinit var welcome: TextView
    lateinit var options: View
    lateinit var password: EditText
    lateinit var tip: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var dumbName: TextView
    private lateinit var loginButton: View
    private lateinit var autoLogin: View
    private lateinit var autoLoginPrompt: View
    private lateinit var manager: LoginUserListLayoutManager
    private val adapter = UserListAdapter()

    private var from = defaultFrom

    // native index of the account in the middle of the list
    var selectedIndex = -1

    // selection kept over a pause, restored by the next list refresh
    var lastIndex = -1
    private var lastClickedPosition = ""

    fun getFrom(): Int = from

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_login_new)
        from = intent.getIntExtra("intent_from", defaultFrom)
        root = requireViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        initView()
        initListener()
        initInsets()
    }

    /**
     * The root takes the bars as padding and follows the keyboard only once it has settled; the
     * passcode container moves with the keyboard while it slides.
     */
    private fun initInsets() {
        val bars = WindowInsetsCompat.Type.systemBars()
        val keyboard = WindowInsetsCompat.Type.ime()
        val deferring = LoginRootViewDeferringInsetsCallback(bars, keyboard)
        ViewCompat.setWindowInsetsAnimationCallback(root, deferring)
        ViewCompat.setOnApplyWindowInsetsListener(root, deferring)
        ViewCompat.setWindowInsetsAnimationCallback(
            loginContainer,
            LoginInsetsAnimationCallback(this, bars, keyboard)
        )
    }

    private fun initView() {
        loginContainer = requireViewById(ResourceIds.view_login_container)
        welcome = requireViewById(ResourceIds.tv_login_welcome)
        options = requireViewById(ResourceIds.options_container)
        password = requireViewById(ResourceIds.ed_login_pass_code)
        tip = requireViewById(ResourceIds.tv_login_tips_wrong_text)
        recyclerView = requireViewById(ResourceIds.rv_login_user_list)
        dumbName = requireViewById(ResourceIds.tv_login_list_dumb_user_name)
        loginButton = requireViewById(ResourceIds.view_login_page_login)
        autoLogin = requireViewById(ResourceIds.lock_login)
        autoLoginPrompt = requireViewById(ResourceIds.auto_login_prompt)
        tip.isVisible = false
        val switching = from == switchAccountFrom
        requireViewById<View>(ResourceIds.view_activity_title).isVisible = switching
        requireViewById<View>(ResourceIds.current).isVisible = switching
        welcome.isVisible = !switching
        showAutoLogin(false)
    }

    private fun initListener() {
        adapter.clickListener = object : UserListAdapter.ItemClickListener {
            override fun onItemClick(view: View, tag: String, assetId: Int) {
                // A tap on another account scrolls it into the middle and selects it.
                if (lastClickedPosition != tag) {
                    recyclerView.smoothScrollToPosition(tag.toInt())
                    select(assetId)
                }
            }
        }
        adapter.longClickListener = object : UserListAdapter.ItemLongClickListener {
            override fun onItemLongClick(view: View, tag: String, assetId: Int): Boolean {
                // The account in use is not removed from the switch list; removal is offered
                // only for the selected account.
                if (from == switchAccountFrom || lastClickedPosition != tag) return false
                showRemoveUser(assetId)
                return true
            }
        }
        recyclerView.adapter = adapter
        manager = LoginUserListLayoutManager(0).also {
            it.setOnItemSelectedListener { _, _, position ->
                lastClickedPosition = position.toString()
                if (adapter.items.isNotEmpty()) {
                    select(adapter.items[position % adapter.items.size].index)
                }
            }
        }
        recyclerView.layoutManager = manager

        password.doAfterTextChanged {
            tip.isVisible = false
            loginButton.isEnabled = (it?.length ?: 0) >= 6
        }
        password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performLogin()
            }
            false
        }
        loginButton.setOnClickListener {
            if (password.text.length >= 6) {
                performLogin()
            }
        }
        autoLogin.setOnClickListener {
            lifecycleScope.launch { AutoLoginCoroutine(this@LoginNewActivity).run() }
        }
        options.setOnClickListener { showLoginOptions() }
        requireViewById<View>(ResourceIds.add_existing_id).setOnClickListener { showLoginOptions() }
        requireViewById<View>(ResourceIds.create_new_id).setOnClickListener {
            BoardingAccountActivity.startCreating(this, from == switchAccountFrom)
        }
        requireViewById<View>(ResourceIds.view_activity_title_back).setOnClickListener {
            onBackPressed()
        }
        welcome.setOnLongClickListener {
            lifecycleScope.launch { shareEncryptedLogs() }
            true
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { updateListMain() }
    }

    override fun onPause() {
        super.onPause()
        lastIndex = selectedIndex
    }

    private fun performLogin() {
        if (selectedIndex < 0) return
        lifecycleScope.launch { loginMain() }
    }

    private fun select(index: Int) {
        selectedIndex = index
        Logger.d("login index selected[$index]")
        showAutoLogin(LoginRepository.isAutoLoginAvailable(index))
    }

    /**
     * Where the core still holds the passcode of the account, a tap on the lock logs in;
     * otherwise the passcode is asked.
     */
    private fun showAutoLogin(available: Boolean) {
        autoLogin.isVisible = available
        autoLoginPrompt.isVisible = available
    }

    /**
     * Fills the list with the accounts (without the logged-in one when switching) and puts the
     * one last selected, else the current one, in the middle.
     */
    internal suspend fun updateListInternalAction(count: Int) {
        val users = FetchUsersCoroutine(count, from == switchAccountFrom).run() ?: return
        adapter.items = users
        adapter.notifyDataSetChanged()
        if (users.isEmpty()) {
            selectedIndex = -1
            showAutoLogin(false)
            return
        }
        val wanted = if (lastIndex != -1) lastIndex else LoginRepository.currentUserIndex
        val slot = users.indexOfFirst { it.index == wanted }.coerceAtLeast(0)
        // From five accounts on the list loops, so the middle of the range is used.
        val position = if (users.size < 5) slot else 30000 - 30000 % users.size + slot
        lastClickedPosition = position.toString()
        select(users[slot].index)
        manager.attach(recyclerView, position)
    }

    private fun showRemoveUser(index: Int) {
        val name = String.format(
            getString(StringResourceIds.DELETE_ACCOUNT_PROMPT2),
            LoginRepository.getUserName(index)
        )
        TextConfirmedDialog.showOnce(
            supportFragmentManager,
            content = name,
            confirmListener = View.OnClickListener {
                if (LoginRepository.removeUser(index)) {
                    lastIndex = -1
                    lifecycleScope.launch { updateListMain() }
                }
            }
        )
    }

    private fun showLoginOptions() {
        val dialog = LoginOptionsDialog(OptionsClickListener(this))
        if (supportFragmentManager.findFragmentByTag(LoginOptionsDialog::class.java.simpleName) == null) {
            dialog.show(supportFragmentManager, LoginOptionsDialog::class.java.simpleName)
        }
    }

    /**
     * Logging in another way while an account is in use logs that account out first.
     */
    fun showLogoutConfirmAction(action: () -> Unit) {
        TextConfirmedDialog.showOnce(
            supportFragmentManager,
            content = getString(StringResourceIds.SWITCH_ACCOUNT_LOGOUT_NOTICE),
            confirmListener = View.OnClickListener {
                lifecycleScope.launch { performSwitchAccountMain(action) }
            }
        )
    }

    fun enterMainAction() {
        hideLoading()
        if (from == switchAccountFrom) {
            // The main screen of the previous account goes with the old task.
            MainActivity.startMainWithTab(this)
        } else {
            MainActivity.startMain(this, intent)
            finish()
        }
    }

    fun resetLoginUiAction() {
        password.setText("")
        tip.isVisible = false
        showAutoLogin(false)
        password.requestFocus()
    }

    override fun onBackPressed() {
        if (from == switchAccountFrom) {
            finishAfterTransition()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val defaultFrom = 0
        const val switchAccountFrom = 1

        // the list of accounts when none is logged in: other ways in need no logout first
        const val GROUP_MODE = defaultFrom

        fun start(context: Context) {
            context.startActivity(Intent(context, LoginNewActivity::class.java))
        }

        /**
         * Route data and clip data are handed on only when the caller was opened from a route.
         */
        fun launch(activity: Activity, originIntent: Intent?) {
            val intent = Intent(activity, LoginNewActivity::class.java)
            if (originIntent?.getBooleanExtra("intent_from_route", false) == true) {
                intent.putExtra("intent_from_route", true)
                intent.data = originIntent.data
                intent.clipData = originIntent.clipData
            }
            activity.startActivity(intent)
        }

        fun startSwitchUsers(activity: Activity) {
            val intent = Intent(activity, LoginNewActivity::class.java)
            intent.putExtra("intent_from", switchAccountFrom)
            activity.startActivity(intent)
        }

        /**
         * Starts the list as the root of a fresh task; nothing of the logged-out session stays
         * behind it.
         */
        fun startFromLogout(activity: Activity) {
            val intent = Intent(activity, LoginNewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }

        fun restartTask(activity: Activity) {
            startFromLogout(activity)
            activity.finish()
        }
    }
}
