/*
 * Runs the application's startup steps in a fixed sequence from initApp. Shared objects such as
 * the application context and a main-thread handler go into static fields on WmApp, and the
 * shake/screen helper goes onto the WmApp instance, for later code to read. Debug builds also
 * plant Timber log trees and log the app signature. AppStatusManager is registered for activity
 * lifecycle callbacks, and a persisted daily JobScheduler job targeting NotificationService is
 * scheduled.
 */
package com.jalberio.im.component.application

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.notification.NotificationService
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.SpUtil
import com.jalberio.im.component.utils.extension.debug
import com.jalberio.im.component.utils.extension.developer
import com.jalberio.im.component.utils.extension.getApplicationSignature
import com.jalberio.im.component.utils.log.FileLoggingTree
import com.jalberio.im.component.utils.log.WmTimber
import java.util.Locale
import timber.log.Timber

/**
 * Holds the WmApp instance being set up, so steps can register callbacks on it and attach the
 * master helper.
 */
class WmAppInitHelper(val context: WmApp) {

    /**
     * Order matters: initContext must run before initSharedPreference and initMasterMode, since
     * both read WmApp.appContext.
     */
    fun initApp() {
        Timber.d("JalbeRio Application onCreate")

        initContext()
        initAppLifeService()
        initHandler()
        initTimber()
        initLocale()
        initDeviceInfo()
        initSharedPreference()
        initCrashlytics()
        initBlockCanary()
        initFacebook()
        initFirebase()
        initAppStatusManager()
        initService()
        initMasterMode()
        initVideoPlayer()
        initAppSignature()
        initSocket()
        initEvenBus()
    }

    private fun initEvenBus() {
        // Turns on LiveEventBus auto-clearing, so an event channel is cleared once it has no
        // observers left.
        LiveEventBus.config()
                .autoClear(true)
    }

    private fun initDeviceInfo() {
        // The brand is lowercased with the default locale and only written to the log.
        val phoneBrand = Build.BRAND.lowercase(Locale.getDefault())
        Timber.d("init device brand $phoneBrand")
    }

    private fun initSocket() {
        developer {

        }
    }

    private fun initVideoPlayer() {

    }

    private fun initHandler() {
        // Bound to the main looper, so anything posted through WmApp.applicationHandler runs on
        // the UI thread.
        WmApp.applicationHandler = Handler(context.mainLooper)
    }

    private fun initLocale() {
        WmApp.updateSystemLocale()
    }

    private fun initAppSignature() {
        // The signature is computed and logged only inside the debug block.
        debug {
            Timber.d("signature sha1[${getApplicationSignature()}]")
        }
    }

    private fun initContext() {
        // Later steps read this static field rather than the helper's context, including
        // SpUtil.init and the WmMasterHelper constructor.
        WmApp.appContext = context.applicationContext
    }

    private fun initSharedPreference() {
        SpUtil.init(WmApp.appContext)
    }

    private fun initMasterMode() {
        //shake
        context.masterHelper = WmMasterHelper()
    }

    private fun initFirebase() {
    }

    private fun initFacebook() {
    }

    private fun initBlockCanary() {
    }

    private fun initTwitter() {
    }

    private fun initAppStatusManager() {
        // AppStatusManager receives lifecycle events for every activity created from this point
        // on.
        context.registerActivityLifecycleCallbacks(AppStatusManager)
    }

    private fun initTimber() {
        // The two log trees and WmTimber are set up only inside the debug block; in other builds
        // no tree is planted here.
        debug {
            Timber.plant(Timber.DebugTree())
            Timber.plant(FileLoggingTree())
            WmTimber.initLogger()
        }
    }

    private fun initCrashlytics() {
        val start = System.currentTimeMillis()

        val mills = System.currentTimeMillis() - start
        Timber.d("init time : initCrashlytics $mills mills")
    }

    private fun initService() {
        val start = System.currentTimeMillis()
        val js = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Job id 1 is fixed. Scheduling again with an id already in use replaces that job instead
        // of adding a second one. The period is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        // setPersisted(true) keeps the job across reboots, which the platform only permits if the
        // app holds the boot-completed permission.
        js.schedule(JobInfo.Builder(1,
                ComponentName(context.packageName,
                        NotificationService::class.java.name))
                .setRequiresCharging(false) // 是否要手机充电时
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) // 所需网络类型
                .setPersisted(true)
                .setPeriodic(24 * 60 * 60 * 1000L)
                .build())

        val mills = System.currentTimeMillis() - start
        Timber.d("init time : initService $mills mills")

    }

    private fun initAppLifeService() {

    }

}
