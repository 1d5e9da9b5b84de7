/*
 * Runs the startup screen and decides where the user goes next. onCreate marks the boot as running
 * and closes a duplicate launcher start. It then checks the storage permissions and either starts
 * init right away or waits for the EasyPermissions result with request code 0x11, which resumes
 * through the same createAppDirs then startInit order. startInit runs init and auto-login on the
 * IO dispatcher, checks for a forced update, and then navigateNext routes to main, login or
 * boarding and finishes. The companion keeps the running flag and starts this screen in a cleared
 * task.
 */
package com.jalberio.im.component.boot

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.lifecycleScope
import logging.Logger
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.StringResourceIds
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.application.WmAppDesoInitHelper
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.login.web3.BoardingActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.main.VersionHelper
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.copyIntentExtras
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.core.BaseActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions
import unnamed.LoginRepository

class BootActivity : BaseActivity() {
    /**
     * Set when the instance is constructed and used only by the timing logs in onCreate and
     * onDestroy.
     */
    private var startTime = System.currentTimeMillis()
    /**
     * Reset in navigateNext so that the last log there measures only routing and finish.
     */
    private var readyTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the duplicate-launch check, so even an instance that finishes at once counts
        // as running until onDestroy clears the flag.
        bootRunning = true
        // Runs before super.onCreate, so processId is 1 and the reboot flag is false by the time
        // the base class initialises.
        onRebootCheck()
        super.onCreate(savedInstanceState)
        backPressEnabled = false
        Logger.debug("BootActivity isTaskRoot? $isTaskRoot")
        // Only an instance that is not the task root is checked; a root instance always goes on to
        // the boot layout.
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            // Started again from the launcher while the task already exists: just close
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
        logIntent()

        setContentView(LayoutRes2.activity_boot)

        Logger.debug("init time : before BootActivity initiate " + (System.currentTimeMillis() - startTime) + " mills")
        // checkPermissions either calls startInit at once or defers it to onPermissionsGranted.
        // Because startInit only launches a coroutine on the main dispatcher, initLoginData's
        // reset still runs before the routing in navigateNext.
        checkPermissions()
        initLoginData()
    }

    private fun onRebootCheck() {
        AppStatusManager.processId = 1
        BaseActivity.setRebootRunning(false)
    }

    private fun logIntent() = run {
        Logger.debug("init intent:$intent")
        intent.extras?.let {
            // The extra is read with a default of false, so intents without it log false.
            val from = it.getBoolean("intent_from_notification", false)
            Logger.debug("init intent: from notification$from")

            Logger.debug("init intent extras:$it")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        bootRunning = false
        Logger.debug("init time : BootActivity onDestroy " + (System.currentTimeMillis() - startTime) + " mills")

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // showOnce is used here; confirming it opens the system details page for this app through
        // openAppSettings.
        TextConfirmedDialog.showOnce(
            supportFragmentManager,
            getString(StringResourceIds.ALLOW_PERMISSIONS),
            getString(StringResourceIds.GOTO_SETTINGS),
            confirmListener = {
                openAppSettings(this, it)
            }
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Only grants for the request made in checkPermissions continue the boot.
        if (requestCode == 0x11) {
            createAppDirs()
            startInit()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the raw result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        syncNavigationBarColor()
    }

    private fun checkPermissions() {
        val perms = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val disabled = ExtensionRunner.isDisabled()
        // When ExtensionRunner reports disabled, the permission check is skipped entirely and the
        // boot continues as if granted.
        if (disabled || EasyPermissions.hasPermissions(this, *perms)) {
            createAppDirs()
            startInit()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(StringResourceIds.PERMISSIONS_REQUIRED),
                0x11,
                *perms
            )
        }
    }

    private fun syncNavigationBarColor() = run {
        val themeColor = window.navigationBarColor
        WmApp.fontScale = themeColor
    }

    private fun createAppDirs() {
        val root = FileCacheManager.getStorageRoot(this)

        // The path is <storage root>/<app name>/Download, and mkdirs creates any missing parents.
        val download = File("$root/${getString(StringResourceIds.APP_NAME)}", "Download")
        if (!download.exists()) {
            download.mkdirs()
            Logger.info("File download : ${download.absolutePath}")
        }
        // If mkdirs failed, the directory still does not exist, so channelId receives an empty
        // string instead of a path.
        val downloadPath = if (download.exists()) {
            download.absolutePath
        } else {
            ""
        }
        WmApp.channelId = downloadPath

        // Unlike Download, the Sandbox path is stored in languageTag whether or not mkdirs
        // succeeded.
        val tag = File("$root/${getString(StringResourceIds.APP_NAME)}", "Sandbox")
        if (!tag.exists()) {
            tag.mkdirs()
            Logger.info("File sandbox : ${tag.absolutePath}")
        }
        WmApp.languageTag = tag.absolutePath
    }

    private fun initLoginData() {
        LoginRepository.lastPageId = 0
    }

    private fun startInit() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The killed-process check is repeated inside the IO block, so work stops if the state
            // changes between dispatch and execution.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext null
                    // Errors from init or autoLogin are logged and swallowed here, so the
                    // force-update check and navigation still run.
                    try {
                        WmAppDesoInitHelper.init()
                        LoginRepository.autoLogin()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Logger.error(ex.message ?: "")
                        null
                    }
                }
                // When an update is forced, the coroutine ends without navigating or finishing,
                // and this screen stays open.
                if (VersionHelper.checkForceUpdate()) return@launch
                navigateNext()
            } catch (ue: Exception) {
                ue.printStackTrace()
                Logger.error(ue.message ?: "")
            }
        }

    }

    private fun navigateNext() {
        readyTime = System.currentTimeMillis()
        val loginRepository = LoginRepository
        // The count decides the route. For example, a count of 2 with isLogin true goes to main,
        // and 2 with isLogin false goes to login. A count of 0 or less goes to boarding.
        val count: Int = loginRepository.cleanupAndGetUserCount()
        Logger.debug("user count = $count")
        if (count > 0) {
            val isLogin: Boolean = loginRepository.isLogin
            if (isLogin) {
                goToMain()
            } else {
                goToLogin()
            }
        } else {
            goToBoarding()
        }
        // Cleared before finish, matching what the companion launchers do on the activity they
        // leave.
        needAnim = false
        finish()
        Logger.debug("init time : ready to finish " + (System.currentTimeMillis() - readyTime) + " mills")
    }

    private fun goToMain() {
        // The boot intent is handed on unchanged, so extras such as the notification flag reach
        // the next screen.
        MainActivity.launch(this, intent)
    }

    override fun setStatusBar() {
        // The bar is set so that content is not fitted to the system windows, and the navigation
        // bar takes the theme's primary background colour.
        val bar = ImmersionBar.with(this, false)
        bar.fitsSystemWindows(false)
        bar.navigationBarColorInt(ThemeUtils.getThemeColor(ColorIds.primary_bg_color))
        bar.init()
    }

    private fun goToLogin() {
        LoginNewActivity.launch(this, intent)
    }

    private fun goToBoarding() {
        BoardingActivity.launcher.start(this, intent, true)
    }

    companion object Launcher {
        private var bootRunning = false
        val isRunning: Boolean get() = bootRunning

        /**
         * FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so the
         * new BootActivity is the task root and passes the isTaskRoot check in onCreate. The
         * calling activity is then finished.
         */
        fun launch(fromActivity: BaseActivity) {
            val intent = Intent(fromActivity, BootActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            fromActivity.needAnim = false
            fromActivity.startActivity(intent)
            fromActivity.finish()
        }

        fun launchWithIntent(fromActivity: BaseActivity, sharedIntent: Intent?) {
            val launchIntent = Intent(fromActivity, BootActivity::class.java)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Data, clipData and extras are carried over from the shared intent. A null
            // sharedIntent leaves data and clipData null and copies no extras.
            launchIntent.data = sharedIntent?.data
            launchIntent.clipData = sharedIntent?.clipData
            sharedIntent?.let { copyIntentExtras(it, launchIntent) }

            fromActivity.needAnim = false
            fromActivity.startActivity(launchIntent)
            fromActivity.finish()
        }

        public fun openAppSettings(activity: BootActivity, view: View) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.parse("package:" + activity.getPackageName())
            activity.startActivity(intent)
            // The settings page is started first, then onBackPressed is called and the permission
            // dialog is dismissed.
            activity.onBackPressed()
            dismissTextConfirmedDialog(activity)
        }
    }
}
