/*
 * Base for the app's activities: it adds shared slide transitions, fixed screen orientation,
 * edge-to-edge status bar styling, loading and alert dialogs, permission handling and
 * network-state reactions. onCreate runs a fixed sequence: a possible restart through
 * BootActivity, delegate setup, orientation, network observation, app-wide event observers, the
 * crash handler, and registration of the biometric enrollment launcher. Network changes arrive
 * through LiveDataHolder.networkState() and are routed to open hooks that update
 * WmApp.isInForeground and SettingRepository, then rebroadcast on LiveEventBus. Update, logout and
 * theme events from LiveEventBus open dialogs on this activity or on the top activity from
 * AppStatusManager. Permission results go through EasyPermissions and are dispatched by request
 * code in onPermissionsGranted.
 */
package com.jalberio.im.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.FullScreenLogoutDialog
import com.jalberio.im.component.commonui.dialog.NetworkUpdateDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.dialog.VersionUpdateDialog
import com.jalberio.im.component.commonui.dialog.WifiDialog
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.notification.NotificationHelper
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.qr.ScanActivity
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.share.RouteActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.isBiometricEnrollSupported
import com.jalberio.im.component.utils.extension.isNightMode
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.video.WmEpisodePlayerActivity
import com.jalberio.im.component.web.WebViewActivity

import logging.Logger

import app.res2.AnimRes
import app.res2.StringResourceIds

import com.jalberio.im.component.utils.log.CrashHandler

import initializer.ActivityInitializer

import java.lang.ref.WeakReference
import java.util.Locale

import pub.devrel.easypermissions.EasyPermissions

import unnamed.LoginRepository

import network.LiveDataHolder

abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * When false, onStartNewActivity and onLeaveThisActivity skip their slide transitions;
     * handleReboot clears it before relaunching.
     */
    var needAnim: Boolean = true

    /**
     * Created lazily by showLoadingDialog and reused for the activity's lifetime; onDestroy
     * dismisses it.
     */
    var loadingDialog: FullScreenLoadingDialog? = null

    var topAlertView: WeakReference<View>? = null
    /**
     * Lazy alias of supportFragmentManager, used by dismissAlertDialog for tag lookup.
     */
    val fm: FragmentManager by lazy { supportFragmentManager }

    /**
     * When false, onKeyDown swallows the hardware back key.
     */
    var backPressEnabled: Boolean = true

    /**
     * Reset to the current time in every onStart, so it marks the latest return to the visible
     * state rather than creation.
     */
    var sessionTimestamp: Long = System.currentTimeMillis()

    var fromBiometricEnableDialogToSettings: Boolean = false

    /**
     * This override and the three other startActivity variants below call onStartNewActivity after
     * launching, so every launch gets the right-to-left slide unless needAnim is false.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        super.startActivity(intent, options)
        onStartNewActivity()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        onStartNewActivity()
    }

    /**
     * Request code 9 pairs with the branch in onPermissionsGranted, so the scanner still opens
     * after the user grants the camera permission.
     */
    fun checkCameraPermissions() {
        arrayOf(Manifest.permission.CAMERA).also {
            if (EasyPermissions.hasPermissions(this, *it)) {
                startScan()
            } else {
                EasyPermissions.requestPermissions(
                    this, getString(StringResourceIds.PERMISSIONS_REQUIRED),
                    9, *it
                )
            }
        }
    }

    /**
     * Cellular reports true to SettingRepository.setNetworkState, while wifiConnected reports
     * false for the same call.
     */
    open fun cellularConnected() {
        WmApp.isInForeground = true
        SettingRepository.setNetworkState(true)
    }

    /**
     * The exit slide is applied after super.finish() so it overrides the default close transition.
     */
    override fun finish() {
        super.finish()
        onLeaveThisActivity()
    }

    /**
     * Each call returns the delegate from SkinAppCompatDelegateImpl.get for this activity instead
     * of the default AppCompat delegate.
     */
    override fun getDelegate(): AppCompatDelegate = SkinAppCompatDelegateImpl.get(this, this)

    /**
     * Assigned in registerBiometric during onCreate; launchBiometricIntent before that point
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mScreenLockResultLauncher: ActivityResultLauncher<Intent>

    open fun loadingTimeOut() {}

    /**
     * Posted with runOnUiThread because dismissing a dialog fragment has to happen on the main
     * thread, which lets background callers use it.
     */
    fun hideAlert() {
        runOnUiThread {
            dismissAlertDialog(this)
        }
    }

    fun hideLoading() {
        runOnUiThread {
            dismissLoadingDialog(this)
        }
    }

    fun isLoading(): Boolean {
        return loadingDialog?.isShowing ?: false
    }

    /**
     * Opens system biometric enrollment limited to strong authenticators; the result comes back to
     * onScreenLockResultRegistered. Does nothing when isBiometricEnrollSupported() is false.
     */
    fun launchBiometricIntent() {
        if (isBiometricEnrollSupported()) {
            val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
            enrollIntent.putExtra(
                Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                BIOMETRIC_STRONG
            )
            mScreenLockResultLauncher.launch(enrollIntent)
        }
    }

    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        Logger.d("BaseActivity moveTaskToBack?")
        // The nonRoot argument is ignored: true is always passed, so the task moves back even when
        // this activity is not its root.
        return super.moveTaskToBack(true)
    }

    open fun networkConnected() {
        Logger.d("BaseActivity networkConnected")
        WmApp.isInForeground = true
        val event = WmDesoEvent()
        // A delay of 0 posts the event for immediate delivery to observers of the network-changed
        // key; networkDisconnected posts the same event type, so listeners must read the state
        // elsewhere.
        LiveEventBus.get("osne_event_network_changed", WmDesoEvent::class.java).postDelay(event, 0)
    }

    open fun networkDisconnected() {
        WmApp.isInForeground = false
        val event = WmDesoEvent()
        LiveEventBus.get("osne_event_network_changed", WmDesoEvent::class.java).postDelay(event, 0)
    }

    open fun onActivityBackground() {
    }

    /**
     * Clears notifications and refreshes the theme. Both the light and night branches call
     * handleTheme, but an undefined night mode matches neither and skips the refresh.
     */
    open fun onActivityForeground() {
        NotificationHelper.clearNotifications()

        when (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) {
            UI_MODE_NIGHT_NO -> {
                // Night mode is not active, we're using the light theme
                Logger.d("theme onActivityForeground: no night")
                SettingRepository.handleTheme()
            }
            UI_MODE_NIGHT_YES -> {
                Logger.d("theme onActivityForeground: night")
                SettingRepository.handleTheme()
            }
        }
    }


    /**
     * super is not called, so this path neither runs back callbacks registered on the
     * OnBackPressedDispatcher nor the default finish.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Pops one fragment added by showFragment if any remain; otherwise the activity finishes
        // with its shared-element transition.
        if (supportFragmentManager.backStackEntryCount < 1) {
            finishAfterTransition()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate because handleReboot may clear the bundle, so the framework
        // then restores no fragments or views from it.
        handleReboot(savedInstanceState)
        super.onCreate(savedInstanceState)
        ActivityInitializer.attach(this)
        enableEdgeToEdge()
        // The episode player is the only landscape activity; every other subclass is locked to
        // portrait.
        requestedOrientation = if (this is WmEpisodePlayerActivity) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        Logger.d("BaseActivity onCreate : Current Activity ${this::class.java.simpleName} AppStatus[${AppStatusManager.isAppInvalid()}]")
        accessNetwork()
        initCommonEvent()
        // A new CrashHandler replaces the process-wide default handler each time any activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why this happens in onCreate.
        registerBiometric()
    }

    private fun registerBiometric() {
        mScreenLockResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onScreenLockResultRegistered(it)
            }
    }

    private fun onScreenLockResultRegistered(result: ActivityResult) {
        // Success and failure both post this activity's class name to the same key; only the log
        // line differs, so listeners are notified on either outcome.
        if (result.resultCode == RESULT_OK) {
            Logger.d("biometric debug: Enroll Success!")
            LiveEventBus.get("event_biometric_registered", String::class.java)
                .postDelay(javaClass.simpleName, 0)
        } else {
            Logger.d("biometric debug: Enroll Failed!")
            LiveEventBus.get("event_biometric_registered", String::class.java)
                .postDelay(javaClass.simpleName, 0)
        }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive its activity.
        loadingDialog?.dismissWithCheck()
        super.onDestroy()
        Logger.d("BaseActivity onDestroy : Current Activity ${this::class.java.simpleName}")
    }

    fun onJustBackPressed() {
        finishAfterTransition()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressEnabled) {
                return super.onKeyDown(keyCode, event)
            }
            // Returning true consumes the back key, so the default back handling is not triggered
            // through this path.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    open fun onLeaveThisActivity() {
        if (needAnim) overridePendingTransition(AnimRes.anim_enter_from_left, AnimRes.anim_exit_to_right)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Logger.d("onPermissionsDenied")
    }

    /**
     * Request codes map to the requests made in this class: 9 from checkCameraPermissions and 3
     * from accessNetwork; 6 and 7 lead to open hooks that are empty here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Logger.d("onPermissionsGranted")
        when (requestCode) {
            9 -> {
                startScan()
            }

            3 -> {
                accessNetwork()
            }

            6 -> {
                performDownloadImage()
            }

            7 -> {
                performDownloadGifImage()
            }

            else -> {}
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what makes onPermissionsGranted and onPermissionsDenied
        // fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        Logger.d("BaseActivity onResume : Current Activity ${this::class.java.simpleName}")
        NotificationHelper.clearNotifications()
        initWifiDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start so the bar icons follow a theme change made while the activity was
        // stopped.
        setStatusBar()
        sessionTimestamp = System.currentTimeMillis()
    }

    /**
     * Observes the shared network-state LiveData with this activity as lifecycle owner, so updates
     * stop after destroy. Values other than the four listed are ignored.
     */
    private fun accessNetwork() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_NETWORK_STATE)) {
            val data = LiveDataHolder.networkState()
            data.observe(this) {
                // 1: connected, 0: disconnected, 3: cellular, 2: wifi
                when (it) {
                    1 -> {
                        networkConnected()
                        Logger.d("NetworkState.CONNECT")
                    }
                    0 -> {
                        networkDisconnected()
                        Logger.d("NetworkState.DISCONNECT")
                    }
                    3 -> {
                        cellularConnected()
                        Logger.d("NetworkState.CELLULAR")
                    }
                    2 -> {
                        wifiConnected()
                        Logger.d("NetworkState.WIFI")
                    }
                }
            }
        } else {
            // If granted, onPermissionsGranted calls this method again with code 3, and the
            // observer is then attached.
            EasyPermissions.requestPermissions(
                this,
                "Accessing Network needs permission",
                3,
                Manifest.permission.ACCESS_NETWORK_STATE
            )
        }
    }

    open fun onStartNewActivity() {
        if (needAnim) overridePendingTransition(AnimRes.anim_enter_from_right, AnimRes.anim_exit_to_left)
    }

    open fun performDownloadGifImage() { }

    open fun performDownloadImage() {}

    /**
     * 设置状态栏
     * **/
    open fun setStatusBar() {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Light (dark-icon) system bars are used only outside night mode, keeping icons readable
        // on the edge-to-edge background.
        windowInsetsController.isAppearanceLightStatusBars = !isNightMode()
        windowInsetsController.isAppearanceLightNavigationBars = !isNightMode()
    }

    /**
     * Hides rather than replaces the current fragment, so its state stays alive. The back-stack
     * entry lets onBackPressed undo the switch, and commitAllowingStateLoss avoids an exception
     * after onSaveInstanceState, though the transaction may then be lost on restore.
     */
    fun showFragment(containerId: Int, fragmentCurrent: Fragment, fragmentNext: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // An already added fragment is only shown; adding it again would throw
        // IllegalStateException.
        if (fragmentNext.isAdded) {
            transaction
                .hide(fragmentCurrent)
                .show(fragmentNext)
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss()

        } else {
            transaction
                .hide(fragmentCurrent)
                .add(containerId, fragmentNext)
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss()
        }
    }

    /**
     * The timeout defaults to 15000 ms and is copied into the dialog on every call, so a later
     * call with 5000 replaces an earlier 15000.
     */
    fun showLoading(timeOut: Long = 15000L) {
        runOnUiThread {
            showLoadingDialog(this, timeOut)
        }
    }

    open fun showNoNetDialog() {
        val content = getString(StringResourceIds.SCAN_LOGIN_NETWORK)
        val buttonText = getString(StringResourceIds.GOTO_SETTINGS)
        // showOnce is given the fragment manager so that a repeated call does not stack a second
        // dialog.
        TextConfirmedDialog.showOnce(supportFragmentManager, content, buttonText, confirmListener = {
            openWirelessSettings(this, it)
        })
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        onStartNewActivity()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        onStartNewActivity()
    }

    /**
     * Calls super.startActivity directly to bypass onStartNewActivity, so only the fade transition
     * is applied.
     */
    @Suppress("unused")
    fun startActivityWithFade(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(
            AnimRes.anim_fade_in,
            AnimRes.anim_fade_out
        )
    }

    open fun startScan(){
        val options: ActivityOptionsCompat =
            ActivityOptionsCompat.makeCustomAnimation(
                this,
                AnimRes.anim_trans_in,
                AnimRes.anim_trans_out
            )
        // Request code 1 identifies the scan result in onActivityResult of subclasses.
        ActivityCompat.startActivityForResult(
            this, Intent(this, ScanActivity::class.java), 1, options.toBundle()
        )
    }

    open fun wifiConnected() {
        WmApp.isInForeground = true
        SettingRepository.setNetworkState(false)
    }

    /**
     * A restored bundle with processId -1, or with a stored language that differs from the
     * device's, restarts through BootActivity. For example, stored "en" and device "fr" saves "fr"
     * to LoginRepository and relaunches. An empty stored language can only trigger the restart
     * through processId.
     */
    private fun handleReboot(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            if (AppStatusManager.processId == -1 || (LoginRepository.lanuage.length > 0
                        && Locale.getDefault().language != LoginRepository.lanuage)
            ) {
                val locale = Locale.getDefault().language
                LoginRepository.lanuage = locale
                Logger.d("Reboot: [${this::class.java.simpleName}] APP_STATUS_FORCE_KILLED")
                needAnim = false
                // Clearing the bundle stops super.onCreate from restoring fragments whose state is
                // no longer valid.
                savedInstanceState.clear()
                BootActivity.launch(this)
            }
        }
    }

    private fun initCommonEvent() {
        observeEvent("event_theme_switched", Boolean::class.java) {
            if (it != null) setStatusBar()
        }
        observeEvent("event_language_download_failed", Boolean::class.java) {
            if (it != null) showToast(StringResourceIds.DOWNLOAD_FAILED)
        }
        observeEvent("osne_event_my_device_remote_logout", Boolean::class.java) {
            // The tag lookup and showDialogIfNotShown both use the class simple name, so only one
            // logout dialog can exist per activity, and only while logged in.
            if (true == it && LoginRepository.isLogin && supportFragmentManager.findFragmentByTag(FullScreenLogoutDialog::class.java.simpleName) == null) {
                FullScreenLogoutDialog().showDialogIfNotShown(supportFragmentManager, FullScreenLogoutDialog::class.java.simpleName)
            }
        }
        observeEvent("event_critical_swarm_update", Boolean::class.java) {
            // Web view screens never show the critical update dialogs.
            if (this is WebViewActivity) return@observeEvent
            if(AppStatusManager.isCheckAliveAllowed(this) && it != null){
                runDelayed {
                    val activity = AppStatusManager.getTopActivity()
                    // The dialog is shown on whatever activity AppStatusManager reports as top,
                    // after the runDelayed delay, not necessarily on this one; a non-AppCompat top
                    // activity passes null.
                    NetworkUpdateDialog.showDialog((activity as? AppCompatActivity)?.supportFragmentManager)
                }
            }
        }
        observeEvent("event_critical_update", RemoteAppVersion::class.java) {
            if (this is WebViewActivity) return@observeEvent
            if (it != null) {
                runDelayed {
                    // The launch check runs inside the delayed block, so it reflects state at
                    // display time, not at event time.
                    if(AppStatusManager.isLaunchAllowed(this)){
                        val activity = AppStatusManager.getTopActivity()
                        VersionUpdateDialog.showDialog(
                            (activity as? AppCompatActivity)?.supportFragmentManager,
                            true,
                            version = it
                        )
                    }
                }
            }
        }
        observeEvent("event_minor_update", RemoteAppVersion::class.java) {
            if(AppStatusManager.isAliveCheckRequiredNow(this) && it != null) {
                // A per-version flag such as version_pop_2.1.0 in MMKV; the dialog is shown only
                // while it reads false.
                val key = "version_pop_${it.lastestVersion}"
                val type = KvType.DEFAULT
                // type is fixed to DEFAULT, so defaultKv is always the store read here.
                val mmkv: MMKV = when (type) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }
                val optional = mmkv.getBoolean(key, false)
                Logger.trace("kv cache getKV[$key, $optional] type[$type]")
                if (optional.not()) {
                    runDelayed { VersionUpdateDialog.showDialog(supportFragmentManager, false, version = it) }
                }
            }
        }
        // Same flow as the minor update handler, sharing the version_pop key, so a version flagged
        // by either is skipped by both.
        observeEvent("event_major_update", RemoteAppVersion::class.java) {
            if(AppStatusManager.isAliveCheckRequiredNow(this) && it != null) {
                val key = "version_pop_${it.lastestVersion}"
                val type = KvType.DEFAULT
                val mmkv: MMKV = when (type) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }
                val optional = mmkv.getBoolean(key, false)
                Logger.trace("kv cache getKV[$key, $optional] type[$type]")
                if (optional.not()) {
                    runDelayed { VersionUpdateDialog.showDialog(supportFragmentManager, false, version = it) }
                }
            }
        }
    }

    /**
     * Delayed so the dialog is attached after the resumed activity's fragment manager has settled.
     */
    private fun initWifiDialog() = runDelayed { showWifiDialogIfNeeded(this) }

    companion object {
        private var isRebootRunning = false
        fun setRebootRunning(isRunning: Boolean) {
            isRebootRunning = isRunning
        }

        private fun dismissLoadingDialog(baseActivity: BaseActivity) {
            baseActivity.loadingDialog?.dismissWithCheck()
        }

        private fun dismissAlertDialog(baseActivity: BaseActivity) {
            val dialog = baseActivity.fm.findFragmentByTag(WmAlertDialog::class.java.simpleName)
            if (dialog is WmAlertDialog) {
                dialog.dismissAllowingStateLoss()
            }
        }

        private fun showWifiDialogIfNeeded(baseActivity: BaseActivity) {
            // Boot and routing activities are skipped so the wifi dialog appears only on regular
            // screens.
            if (baseActivity !is BootActivity && baseActivity !is RouteActivity) {
                WifiDialog.showOnce(baseActivity.supportFragmentManager)
            }
        }

        private fun showLoadingDialog(baseActivity: BaseActivity, timeOut: Long) {
            if (baseActivity.loadingDialog == null) {
                baseActivity.loadingDialog = FullScreenLoadingDialog(baseActivity)
            }
            baseActivity.loadingDialog?.timeout = timeOut
            // A finishing activity cannot host a new window, and a dialog already showing is left
            // alone; only its timeout changes.
            if (!baseActivity.isFinishing && baseActivity.loadingDialog?.isShowing != true)
                baseActivity.loadingDialog?.show()
        }

        private fun openWirelessSettings(baseActivity: BaseActivity, view: View) {
            baseActivity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            // Dismisses the no-network confirmation after launching settings, so it is gone when
            // the user returns.
            baseActivity.dismissTextConfirmedDialog()
        }
    }
}
