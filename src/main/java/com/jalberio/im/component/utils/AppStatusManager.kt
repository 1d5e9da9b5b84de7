/*
 * Tracks the app's activities and whether it is in the foreground, and keeps a background service
 * alive while it is needed. Lifecycle callbacks keep a list of live activities and count started
 * ones; that count moving between 0 and 1 marks the foreground and background transitions. On
 * going to the background the service is started and a coroutine polls every 10 seconds until it
 * can stop the service. On returning to the foreground the poll is cancelled, the service is
 * stopped, and a delayed clipboard check may open a jalberio link or profile. The process and
 * login checks below gate these actions.
 */
package com.jalberio.im.component.utils

import logging.Logger
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.jalberio.im.alive.KeepAliveService
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.share.RouteActivity
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import Peers.AppConstants
import unnamed.LoginRepository
import links.LinkPatterns

/**
 * Works as a single shared instance, so all of its state is app-wide and is read and written
 * through the activity lifecycle callbacks.
 */
object AppStatusManager : Application.ActivityLifecycleCallbacks {
    /**
     * Holds activities in creation order while they are alive, so the last element is the most
     * recently created.
     */
    val activities = ArrayList<Activity>()
    /**
     * Starts true, so the app reads as backgrounded until the first activity starts.
     */
    private var inBackground: Boolean = true

    var currentActivityName: String = ""
    var processId: Int = -1

    /**
     * Counts activities between start and stop; a value of 0 means nothing is visible.
     */
    var startedActivityCount = 0

    val isInBackground: Boolean
        get() = inBackground

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    /**
     * The pre-stopped callback runs before onActivityStopped, so the count is already lowered when
     * that method tests it for zero.
     */
    override fun onActivityPreStopped(activity: Activity) {
        super.onActivityPreStopped(activity)
        // The last visible activity is stopping, which is the moment to decide whether the
        // background service should run.
        if (--startedActivityCount == 0) {
            isKeepAliveNeeded()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
        currentActivityName = activity.javaClass.simpleName
        Logger.d("onActivityStarted:$currentActivityName >>> $startedActivityCount")

        // A count of exactly 1 right after incrementing means the app came back from the
        // background, so the foreground work runs once per transition and not for each activity.
        if (startedActivityCount == 1) {
            Logger.d("clipboard background to foreground, checked already?[${LoginRepository.inviteLinkChecked}]")
            SettingRepository.handleBackgroundTime()
            inBackground = false

            Logger.d("KeepAliveService background to foreground. Ready to force close!")
            // The poll is cancelled before the service is stopped, so a running poll cannot act on
            // it afterwards.
            cancelCheckAliveJob()
            KeepAliveService.forceStop(WmApp.appContext)
            (activity as? BaseActivity)?.onActivityForeground()

            currentActivityName = activity.javaClass.simpleName
            // The clipboard check is only scheduled on this foreground transition.
            checkClipboardDelayed(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Reads the counter that onActivityPreStopped already lowered; any value other than 0
        // means another activity is still visible.
        if (startedActivityCount == 0) {
            Logger.d("foreground to background")
            Logger.d("KeepAliveService foreground to background")
            LoginRepository.timeStartInBackground = System.currentTimeMillis()
            inBackground = true
            (activity as? BaseActivity)?.onActivityBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }


    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    fun getPreviousActivity(): Activity? {
        // Indexes from the end: with activities [A, B, C], reversed gives [C, B, A] and index 1
        // returns B.
        return if (activities.size < 2) null else activities.reversed()[1]
    }

    fun getTopActivity(): Activity? {
        return if (activities.isEmpty()) null else activities.reversed()[0]
    }

    /**
     * Scans from the newest activity, so the most recently created chat screen wins.
     */
    fun getTopChatActivity(): ChatActivity? {
        if (activities.isEmpty()) {
            return null
        }
        for (activity in activities.reversed()) {
            if (activity is ChatActivity) {
                return activity
            }
        }
        return null
    }

    private var checkAliveJob: Job? = null

    fun isCurrentActivity(activity: BaseActivity): Boolean {
        // Compares simple class names only, so every live instance of the same class counts as
        // current.
        return activity.javaClass.simpleName == currentActivityName && !isProcessInvalid()
    }

    suspend fun getRunningCount(): Int {
        return 0
    }

    /**
     * Launching is refused while the process is invalid or when the caller is the route screen.
     */
    fun isLaunchAllowed(activity: BaseActivity): Boolean {
        return !isProcessInvalid() && activity.javaClass.simpleName != RouteActivity::class.java.simpleName
    }

    fun isCheckAliveAllowed(activity: BaseActivity): Boolean {
        return isCurrentActivity(activity)
                && !isProcessInvalid()
                && activity.javaClass.simpleName != BootActivity::class.java.simpleName
                && activity.javaClass.simpleName != RouteActivity::class.java.simpleName
    }

    fun isKeepAliveNeeded(): Boolean {
        // runBlocking is used so the suspend running count can be read from a non-suspending
        // lifecycle callback; it blocks the calling thread until the block finishes.
        runBlocking {
            if (getRunningCount() > 0 || WmApp.isNightMode) {
                KeepAliveService.start(WmApp.appContext)
                startCheckAliveJob()
            }
        }
        // The returned value is false on every path, so callers act on the side effects only.
        return false
    }

    /**
     * Holds under the same conditions as isCheckAliveAllowed: a current, valid activity that is
     * neither the boot screen nor the route screen.
     */
    fun isAliveCheckRequiredNow(activity: BaseActivity): Boolean {
        return isCurrentActivity(activity)
                && !isProcessInvalid()
                && activity.javaClass.simpleName != BootActivity::class.java.simpleName
                && activity.javaClass.simpleName != RouteActivity::class.java.simpleName
    }

    fun startCheckAliveJob() {
        // Any earlier poll is cancelled first, so at most one poll job is stored at a time.
        checkAliveJob?.cancel()
        checkAliveJob = WmApp.appScope.launch(Dispatchers.IO) {
            // When the process id is still -1, the job ends at once; isProcessKilled may also
            // relaunch the boot screen.
            if (isProcessKilled()) {
                return@launch
            }
            try {
                var runningCount = getRunningCount()
                // Checks again every 10 seconds and only stops the service once the running count
                // reaches 0 and night mode is off.
                while (runningCount > 0 || WmApp.isNightMode) {
                    delay(10000)
                    runningCount = getRunningCount()
                }
                Logger.info("KeepAliveService file runningCount[${runningCount}] transferring[${WmApp.isNightMode}] ready to force stop service")
                KeepAliveService.forceStop(WmApp.appContext)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        checkAliveJob?.start()
    }

    fun cancelCheckAliveJob() {
        checkAliveJob?.cancel()
    }

    /**
     * processId starts at -1, so the process counts as invalid until it is assigned and the deso
     * flag is set.
     */
    fun isProcessInvalid(): Boolean {
        return processId == -1 || !WmApp.isDesoInitialized
    }

    /**
     * Demo mode would grant every community role; no code switches it on.
     */
    fun isDemoMode(): Boolean = false

    /**
     * An invalid process is reported as network down without any fetch; otherwise it fetches the
     * status and reports down when WmApp is not logged in.
     */
    fun isNetworkDown(): Boolean {
        if (isProcessInvalid()) {
            return true
        }
        SettingRepository.fetchSystemNetStatusOnceBeforeLogin()
        return !WmApp.isLoggedIn
    }


    /**
     * A processId of -1 restarts the boot flow from the top activity, but only when that activity
     * is a BaseActivity.
     */
    fun isProcessKilled(): Boolean {
        val isKilled = processId == -1
        if (isKilled) {
            Logger.error("JalbeRio process was killed unexpectedly!")
            getTopActivity()?.let {
                if (it is BaseActivity) BootActivity.launch(it)
            }
        }
        return isKilled
    }

    /** The same check in property form. */
    val isProcessKilled: Boolean
        /**
         * The property getter would get the same JVM signature as the function, so JvmName gives
         * it a separate name.
         */
        @JvmName("getProcessKilledState") get() = isProcessKilled()

    @JvmStatic
    fun isAppInvalid(): Boolean {
        // isProcessKilled runs once, since it restarts the boot flow as a side effect; the log
        // line reuses its result.
        val isKilled = isProcessKilled()
        // The app is invalid when any one of three holds: the process was killed, the user is not
        // logged in, or deso is not initialised.
        val isInvalid = isKilled || !LoginRepository.isLogin || !WmApp.isDesoInitialized
        Logger.d("is app invalid status[${isInvalid}] invalidProcess[${isKilled}] isLogin[${LoginRepository.isLogin}] deso init[${WmApp.isDesoInitialized}]]")
        return isInvalid
    }

    private fun checkClipboardDelayed(activity: Activity) {
        // The flag is set before the clipboard is read, so each check happens at most once until
        // the flag is cleared.
        if (LoginRepository.inviteLinkChecked) {
            Logger.d("clipboard background to foreground, checked already inviteLinkChecked == true")
            return
        }
        // The check runs 600 ms later on the main thread, after the started activity has come to
        // the front.
        Handler(Looper.getMainLooper()).postDelayed({
            checkClipboardLink(activity)
        }, 600L)
    }

    /**
     * Matches by simple class name against every live activity; the reversed order only changes
     * which match is found first.
     */
    fun hasActivityNamed(targetActivityName: String): Boolean {
        val iterator = activities.reversed().iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (activity.javaClass.simpleName == targetActivityName) {
                return true
            }
        }
        return false
    }

    private fun checkClipboardLink(activity: Activity) {
        Logger.d("clipboard background to foreground, checked already no, ready to check")
        LoginRepository.inviteLinkChecked = true
        val itemText = ClipboardHelper.INSTANCE.getText()
        if (!itemText.isNullOrEmpty()) {
            //check Regex
            val regex = LinkPatterns.jalberioLinkRegex
            val pattern = Regex(regex)
            val matchResult = pattern.find(itemText)
            // Takes the first regex match, or an empty string when nothing matches, so the first
            // branch needs a non-empty match.
            val url = matchResult?.value ?: ""
            Logger.d("clipboard background to foreground, checked already no, text is [$itemText]")
            Logger.d("clipboard background to foreground, checked already no, regex is [$url]")
            // Branches are tried in order: regex match containing "jalberio", raw text with the
            // jalberio scheme, then the QR link pattern. When the app is not ready the link is
            // saved as pending instead of opened.
            if (url.isNotEmpty() && url.contains("jalberio")) {
                // The link is stored for later when the app is not ready to route, and opened
                // right away otherwise.
                if (isAppInvalid() || !LoginRepository.isLogin || !MainActivity.isEnabled()) {
                    RouteActivity.pendingShareUrl = url
                } else {
                    RouteActivity.openUri(activity, url)
                }
                //Prevent duplicate checks during the lifecycle
                ClipboardHelper.INSTANCE.copyText("", "")
            } else if (itemText.startsWith("jalberio://")) {
                if (isAppInvalid() || !LoginRepository.isLogin || !MainActivity.isEnabled()) {
                    RouteActivity.pendingShareUrl = itemText
                } else {
                    Logger.d("clipboard background to foreground check:$itemText")
                    RouteActivity.openUri(activity, itemText)
                }
                //Prevent duplicate checks during the lifecycle
                ClipboardHelper.INSTANCE.copyText("", "")
            } else {
                // @see LinkTextView.JALBERIO_QR_LINK_PATTERN
                val matcher = LinkTextView.JALBERIO_QR_LINK_PATTERN.matcher(itemText)

                val isFound = matcher.find()
                if (isFound) {
                    val link = matcher.group()
                    Logger.d("clipboard regex matched:" + isFound + " , link is:" + matcher.group())
                    if (!TextUtils.isEmpty(link)) {
                        val profile = ProfileRepository.fetchProfileByLink(link.trim())
                        // Links to the user's own profile are skipped and the clipboard is left
                        // unchanged; a null profile gives a null peer, which passes whenever
                        // selfPeerId is not null.
                        if (profile?.peer != AppConstants.selfPeerId) {
                            val intent = Intent(activity, ProfileActivity::class.java).apply {
                                putExtra("intent_string_link", link.trim())
                                putExtra("intent_from", 2)
                            }
                            activity.startActivity(intent)
                            //Prevent duplicate checks during the lifecycle
                            ClipboardHelper.INSTANCE.copyText("", "")
                        }
                    }
                }
            }
        } else {
            Logger.d("clipboard background to foreground, checked already no, text is empty")
        }
    }
}
