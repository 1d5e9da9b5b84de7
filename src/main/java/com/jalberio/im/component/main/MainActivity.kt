package com.jalberio.im.component.main

import android.Manifest
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import com.alritix.android.MainViewModel as AlritixViewModel
import com.alritix.android.ui.ChatViewModel
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.chat.ChatFragment
import com.jalberio.im.component.commonui.pop.FloatMenu
import com.jalberio.im.component.connections.ConnectionsFragment
import com.jalberio.im.component.message.chat.ChatNearbyHelper
import com.jalberio.im.component.personal.PersonalFragment
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.setting.model.SystemStatusViewModel
import com.jalberio.im.component.universe.fragment.UniverseFragment
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.copyIntentExtras
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.showToastMessage
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.core.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import imageviewer.ViewerViewModel
import logging.Logger
import app.binding.ActivityMainBinding
import app.res2.StringResourceIds
import app.wallet.api.WalletManager
import com.lzf.easyfloat.EasyFloat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions
import unnamed.LoginRepository
import skin.SkinCompatSupport

/**
 * Lifecycle state is split across static flags: `started` is true only between onStart and onStop,
 * and `alive` is cleared in onDestroy of the instance made last. Both live in the companion, so every instance shares them.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }
    var enabled = true
    var chatFragment = ChatFragment()
    var connectionsFragment = ConnectionsFragment()
    var universeFragment = UniverseFragment()
    var personalFragment = PersonalFragment()

    // fragment of the selected bottom tab
    var currentFragment = chatFragment as Fragment
    fun isCurrentFragment(tab: Fragment) = currentFragment == tab

    val mainViewModel: MainViewModel by viewModels()
    val imageViewerModel: ViewerViewModel by viewModels()
    private val systemStatusViewModel: SystemStatusViewModel by viewModels()
    val profileViewModel: ProfileViewModel by viewModels()

    private val initHelper = MainInitHelper(this)

    // last touch-down position
    val touchPoint = Point()

    val alritixViewModel: AlritixViewModel by viewModels()

    // only available once the nearby helper has a mesh service
    val chatViewModel: ChatViewModel? by lazy {
        if (nearbyHelper?.getMeshService() == null) {
            null
        } else {
            ViewModelProvider(this, ChatViewModelFactory(this))
                .get(ChatViewModel::class.java)
        }
    }

    /**
     * Only reached through `chatViewModel`, which has already checked that `nearbyHelper` and its
     * mesh service are non-null. Any other caller must ensure the same, or `!!` throws.
     */
    class ChatViewModelFactory(private val activity: MainActivity) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {

            return ChatViewModel(
                application = activity.application,
                meshService = activity.nearbyHelper!!.getMeshService()!!
            ) as T
        }
    }

    //views
    lateinit var titleBar: View
    lateinit var masterLine: View
    lateinit var cusTopConnTitle: TextView
    lateinit var cusTopUnivTitle: TextView
    lateinit var cusTopPersTitle: TextView
    lateinit var cusTopChatTitle: TextView
    lateinit var cusTopChatPb: ProgressBar
    lateinit var cusTopIconCross: View
    lateinit var multiDeviceContainer: View
    var deviceCount = 0
    lateinit var multiDeviceBubble: TextView
    lateinit var spaceTabNotiContainer: View
    lateinit var spaceTabUnreadDot: View

    // --- State to track timestamps ---
    var lastPauseTime: Long = 0L
    var lastResumeTime: Long = 0L

    // unread counts the tab badges show
    var unreadMessageCount: Long = 0L
    var unreadGreetingsCount: Int = 0

    // floatMenu
    lateinit var floatMenu: FloatMenu
    var pendingTab = 0

    lateinit var bottomNavigationView: BottomNavigationViewEx
    var navControllerLiveData: LiveData<NavController>? = null

    var nearbyHelper: ChatNearbyHelper? = null

    //two pop-up options, one for the Connections page and the other one for Universe page
    lateinit var popOptions: PopupWindow
    lateinit var popOptionsUniverse: PopupWindow

    //vars
    private var lastBackPressTime = 0L
    private val made = ++mainsMade

    companion object {
        private var mainsMade = 0
        private var started = false
        private var startedMade = 0
        private var alive = false

        var isAlive: Boolean
            get() = alive
            set(c) {
                alive = c
            }

        val isStarted
            get() = started

        /** True from the end of the main screen's setup until it is destroyed. */
        val isReady
            get() = alive

        fun isMainActive() = alive

        /** Main takes links and shared content only once it is set up. */
        fun isEnabled() = alive

        /** The chat list follows new messages while main is set up. */
        fun canUpdateChat() = alive

        /** True between onStart and onStop. */
        fun isInFront() = started

        fun isMainVisibleToUser() = started

        fun markStarted(value: Boolean) {
            alive = value
        }

        /** The entry other screens use; same as [startMain]. */
        fun launch(context: BaseActivity, intent: Intent? = null) = startMain(context, intent)

        fun launchMain(context: BaseActivity) = startMain(context)

        fun start(context: BaseActivity, intent: Intent? = null) = startMain(context, intent)

        /** Main as the only screen of a new task; same as [startMainWithTab] on the first tab. */
        fun startClearLastTask(context: BaseActivity) = startMainWithTab(context)

        /**
         * Copies data, clip data and extras into the new intent only when the source intent has
         * `intent_from_route` set. Otherwise MainActivity starts bare.
         */
        fun startMain(context: BaseActivity, intent: Intent? = null) {
            val mainIntent = Intent(context, MainActivity::class.java)
            if (intent?.getBooleanExtra("intent_from_route", false) == true) {
                mainIntent.data = intent.data
                mainIntent.clipData = intent.clipData
                intent.copyIntentExtras(mainIntent)
            }
            context.startActivity(mainIntent)
        }

        /**
         * NEW_TASK with CLEAR_TASK replaces the whole task with a fresh MainActivity that carries
         * the target tab index. The caller is then finished with its exit animation turned off.
         */
        fun startMainWithTab(context: BaseActivity, intent: Int = 0) {
            Intent(context, MainActivity::class.java).also {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                it.putExtra("intent_target_main_tab", intent)
                context.startActivity(it)
                context.needAnim = false
                context.finish()
            }
        }

        /**
         * CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and reuses
         * it instead of creating a new one. The caller is finished.
         */
        fun restartApp(context: BaseActivity) {
            Intent(context, MainActivity::class.java).also {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(it)
                context.finish()
            }
        }
    }

    fun refreshTabs() {
        chatFragment.clearAll()
        connectionsFragment.clearSelection()
        personalFragment.clearProfile()
        universeFragment.clearAllChats()
    }

    /**
     * Asks only on API 33+ and only while the permission is missing. The stored flag is set as
     * soon as the request is shown, whatever the answer, so the dialog appears at most once.
     */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                if (!LoginRepository.notiPermissionPopped) {
                    EasyPermissions.requestPermissions(
                        this,
                        getStringOrEmpty(StringResourceIds.PERMISSIONS_REQUIRED),
                        19,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                    LoginRepository.notiPermissionPopped = true
                }
            }
        }
    }

    /**
     * Every touch-down records the raw screen position. If the float menu is open, that down event
     * only dismisses it and does not reach the views. `floatMenu` must be set up before the first
     * touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Record the touch location
            touchPoint.x = ev.rawX.toInt()
            touchPoint.y = ev.rawY.toInt()

            // If menu is showing, dismiss it and consume the event
            if (floatMenu.isShowing) {
                floatMenu.dismiss()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // exit on a second back press within two seconds
    fun exitApp() {
        // The first press, or any press more than 2000 ms after the last one, only shows the hint
        // and records the time. Because the stored time starts at 0, the very first press always
        // lands here.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            showToast(StringResourceIds.PRESS_BACK_AGAIN_TO_EXIT)
            lastBackPressTime = System.currentTimeMillis()
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                // No finish is attempted once the process is flagged as killed.
                if (!AppStatusManager.isProcessKilled())
                    try {
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.f(e.message ?: "")
                    }
            }
        }
    }

    fun resetCurrentTitle() {
        when (val fragment = currentFragment) {
            is BaseFragment -> {
                fragment.resetTitle()
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        initHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSupportNavigateUp(): Boolean {
        return navControllerLiveData?.value?.navigateUp() ?: false
    }

    override fun onBackPressed() {
        exitApp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // draw behind the system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // all initialization delegated to helper for cleaner lifecycle management
        initHelper.initialize()
        (application as WmApp).masterHelper.startListening()
    }

    override fun onDestroy() {
        // Dismiss any floating window before destroying the view
        EasyFloat.dismiss()
        super.onDestroy()
        if (!isChangingConfigurations) viewModelStore.clear()
        // a main screen made after this one (a clear-task start ends this one after) has set these up for itself
        if (made != mainsMade) return
        // Resetting to 0 makes the next instance open on tab 0 rather than the last tab stored.
        LoginRepository.lastPageId = 0
        isAlive = false
        (application as WmApp).masterHelper.stopListening()
        (application as WmApp).masterHelper.stopShakeDetection()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here and routed to the double-press exit check.
            onBackPressed()
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        when (requestCode) {
            // Only request code 2 gets a message. A denial of the notification request (19) passes
            // silently.
            2 -> {
                showToastMessage("Permissions needed to access photos")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.d("MainActivity Chat Fragment onResume")

        // An invalid app state or a logged-out user sends the app back to boot without an
        // animation. Everything below is skipped.
        if (AppStatusManager.isAppInvalid() || !LoginRepository.checkUserLoggedIn()) {
            Logger.d("MainActivity invalidAppStatus ready to reboot to BootActivity")
            needAnim = false
            BootActivity.launch(this)
            return
        } else {
            VersionHelper.checkVersion()
            // return to the tab that was stored when it was selected
            if (LoginRepository.lastPageId != -1 &&
                bottomNavigationView.getCurrentItem() != LoginRepository.lastPageId
            ) {
                // A stored id of -1 means there is no tab to restore.
                bottomNavigationView.setCurrentItem(LoginRepository.lastPageId)
            }

            //fetch unread greetings and device counts
            mainViewModel.fetchUnreadGreetingsCount()
            mainViewModel.fetchDevicesCount()
            //fetch network status
            mainViewModel.fetchNetworkState()
            (bottomNavigationView as? SkinCompatSupport)?.applySkin()
            resetCurrentTitle()
            requestNotificationPermission()
            // space tab initialization happens here
            initHelper.handleSpaceTab()
            // prefetch the deposit address
            WmApp.appScope.launch(Dispatchers.IO) {
                if (!AppStatusManager.isProcessKilled())
                    try {
                        // `runCatching` absorbs any failure of the prefetch, so a failed fetch is
                        // ignored.
                        runCatching {
                            WalletManager.UserService.fetchDepositAddress(LoginRepository.uid)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.f(e.message ?: "")
                    }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Logger.d("main : onStart")
        started = true
        startedMade = made

        // delegate status fetch to helper
        initHelper.initFeedRedDotStatus()
        initHelper.updateBottomSpaceTabReddot()

        // === Auto-Login Logic ===
        initHelper.checkPasswordExpired()
    }

    override fun onStop() {
        super.onStop()
        if (startedMade == made) started = false
    }
}
