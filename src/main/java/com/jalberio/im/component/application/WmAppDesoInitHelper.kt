/*
 * Brings up the native "deso" engine and the app around it, and watches the state of a VoIP call
 * in the background. init runs the startup steps in a fixed order: it makes the directories,
 * copies the bundled assets into res, installs the event and message receivers, initialises the
 * native side, then sets theme, locale and push. The VoIP part is a coroutine loop that polls
 * VoipHeartbeat once per second. Depending on the call state it shows the call UI or a
 * notification, or starts timeout timers. These share currentEntityId, the two timer fields and
 * voipBgJob, and every teardown path clears them through cleanupVoipState.
 */
package com.jalberio.im.component.application

import logging.Logger
import android.content.Intent
import app.voip.VoipHeartbeat
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.notification.NotificationHelper
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.CountDownTimer2
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.isVideoCall
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.component.voip.floating.VoipService
import com.jalberio.im.component.voip.view.VoipActivity
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import Peers.DesoConfig
import Peers.DesoLocale
import Peers.NativeClassHolder
import Peers.RtcState
import alert.RingtonePlayer
import com.jalberio.im.component.voip.utils.VibrateUtil as VibrationHelper
import unnamed.LoginRepository

object WmAppDesoInitHelper {

    /**
     * Set by initFileDirs; copyAssetFile and initDeso build their paths from it, so initFileDirs
     * must run before them.
     */
    var filesDirPath: String = ""
    var cacheDirPath: String = ""

    var eventHelper: WmDesoEventHelper? = null
    var msgHelper: WmAppMsgHelper? = null

    var incomingTimer: CountDownTimer2? = null
    var connectingTimer: CountDownTimer2? = null

    var voipBgJob: Job? = null
    /**
     * The call id the heartbeat loop last stored, and -1 after cleanup; both timers' onFinish tear
     * down whichever id is held here.
     */
    var currentEntityId: Int = -1

    /**
     * Registers a heartbeat that logs once per second.
     */
    fun registerHeartbeat() {
        // The heartbeat is started through ExtensionRunner.run rather than called directly.
        ExtensionRunner.run {
            startHeartbeat()
        }
    }

    private fun startHeartbeat() {
        // The process-killed check runs once, at launch; after that the loop runs until the scope
        // is cancelled, and the CancellationException thrown from delay is caught and logged by
        // the handler below.
        WmApp.appScope.launch(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                while (true) {
                    Logger.verbose("app heartbeat per sec keywords")
                    delay(1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Guards the ringing phase; its onFinish releases the call through cleanupVoipState with
     * currentEntityId, not with an id captured at creation.
     */
    class IncomingCallTimer : CountDownTimer2(30_000, 500) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            Logger.debug("voip background heartbeat state incoming timer timeout!")
            cleanupVoipState(currentEntityId)
        }
    }

    /**
     * Guards the connecting phase in the same way, with 40_000 instead of 30_000 passed to the
     * base timer.
     */
    class ConnectingTimer : CountDownTimer2(40_000, 500) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            Logger.debug("voip background heartbeat state connecting timer timeout!")
            cleanupVoipState(currentEntityId)
        }
    }

    /**
     * Polls the native call state once per second until the id is negative or the call is ENDING,
     * or until the incoming branch hands over to VoipActivity. Each pass logs the state label, and
     * the timer side effects below repeat on every pass while the state stays the same.
     */
    private suspend fun voipHeartbeatLoop(entityId: Int, name: String) {
        while (true) {
            // Re-stored on each pass so the timers can still find the id after another path reset
            // it to -1.
            currentEntityId = entityId
            if (entityId < 0) {
                cancelVoipBgTimer()
                return
            }
            val state = VoipHeartbeat.getWebrtcState(entityId)
            val stateStr = when (state) {
                RtcState.NONE -> {
                    "osne_webrtc_none"
                }

                RtcState.REQUESTING -> {
                    "osne_webrtc_requesting"
                }

                // Idle means no call is pending, so any running timeout is dropped; otherwise it
                // could tear down a later call.
                RtcState.IDLE -> {
                    incomingTimer?.cancel()
                    connectingTimer?.cancel()
                    incomingTimer = null
                    connectingTimer = null
                    "osne_webrtc_idle"
                }

                RtcState.INCOMING -> {
                    // Foreground case: the user is logged in and no VoipActivity is open, so the
                    // floating VoipService is stopped and the callee screen opens instead; the
                    // loop then ends, because the activity takes over.
                    if (!AppStatusManager.isInBackground && LoginRepository.isLogin &&
                        !AppStatusManager.hasActivityNamed(VoipActivity::class.java.simpleName)
                    ) {
                        /* App in foreground, launch call UI */
                        Logger.info("voip background heartbeat state[osne_webrtc_incoming] branch 1")
                        WmApp.appContext.stopService(Intent(WmApp.appContext, VoipService::class.java))
                        VoipActivity.startAsCallee(
                            context = AppStatusManager.getTopActivity(),
                            peerId = entityId,
                            videoCall = isVideoCall(entityId)
                        )
                        cancelVoipBgTimer()
                        return
                    } else if (AppStatusManager.isInBackground &&
                        LoginRepository.isLogin &&
                        !AppStatusManager.hasActivityNamed(VoipActivity::class.java.simpleName)
                    ) {
                        Logger.info("voip background heartbeat state[osne_webrtc_incoming] branch 2")
                        // A notification is fired and the ring timeout started only when
                        // createNotification(-110) returns null; the ringtone and vibration below
                        // run on every one-second pass of this branch.
                        if (NotificationHelper.createNotification(-110) == null) {
                            Logger.info("voip background heartbeat state[osne_webrtc_incoming] branch 2 - 1")
                            startIncomingTimer()
                            NotificationHelper.fireNormalVoip(
                                Message(
                                    chat = entityId,
                                    info = name
                                )
                            )
                        }
                        RingtonePlayer.start()
                        VibrationHelper.vibrate(
                            WmApp.appContext,
                            longArrayOf(0, 200, 100, 200, 100, 500),
                            1
                        )
                    } else {
                        Logger.info("voip background heartbeat state[osne_webrtc_incoming] branch 3")
                    }
                    "osne_webrtc_incoming"
                }

                RtcState.CALLING -> {
                    "osne_webrtc_calling"
                }

                RtcState.CONNECTING -> {
                    // Repeated calls are harmless: startConnectingTimer keeps the first
                    // ConnectingTimer and only cancels the incoming one.
                    startConnectingTimer()
                    "osne_webrtc_connecting"
                }

                RtcState.TALKING -> {
                    "osne_webrtc_talking"
                }

                RtcState.ENDING -> {
                    Logger.info("voip background heartbeat state[osne_webrtc_ending]")
                    // Cleanup cancels voipBgJob, which is the coroutine running this loop, so the
                    // return that follows ends it straight away.
                    cleanupVoipState(entityId)
                    return
                }

                else -> {
                    ""
                }
            }
            Logger.info("voip background heartbeat state[$stateStr]")
            delay(1000)
        }
    }

    /**
     * The shared teardown for ENDING and both timeouts: it stops notification, ringtone and
     * vibration, closes and cleans the native call, stops the polling job, drops both timers and
     * resets currentEntityId to -1.
     */
    private fun cleanupVoipState(entityId: Int) {
        NotificationHelper.cancelVoipNotification()
        RingtonePlayer.stop()
        VibrationHelper.cancel(WmApp.appContext)
        VoipHeartbeat.closeWebrtc(entityId)
        VoipHeartbeat.cleanWebrtc(entityId)
        cancelVoipBgTimer()
        incomingTimer?.cancel()
        connectingTimer?.cancel()
        incomingTimer = null
        connectingTimer = null
        currentEntityId = -1
    }


    /**
     * Each copy is skipped when its stamped copy already exists, so the logged time is mostly
     * spent on first run or after a file has changed.
     */
    fun initCompactFiles() {
        val currentMills = System.currentTimeMillis()
        copyAssetFile("city_names_0.compact")
        copyAssetFile("city_names_g.compact")
        copyAssetFile("ip_ranges_city.compact")
        copyAssetFile("bootstrap.nodes")
        copyAssetFile("global_swarm.bootstrap")
        copyAssetFile("sticker.zip")
        val endMills = System.currentTimeMillis()
        Logger.debug("init time : transform compact.. file ${endMills - currentMills} mills")
    }

    fun initDatabase() {
        val currentTime = System.currentTimeMillis()
        JalbeRioDb.getDatabase()
        val endTime = System.currentTimeMillis()
        Logger.debug("init time : app-side database ${endTime - currentTime} mills")
    }

    /**
     * Synchronized, and guarded by isDesoInitialized, which only initDeso sets from the native
     * result; if osnInit returns false, a later call repeats every step and replaces both
     * receivers.
     */
    @Synchronized
    fun init() {
        if (WmApp.isDesoInitialized) return
        initFileDirs()
        // the compact files are copied before deso is initialised
        initCompactFiles()
        initDesoEvents()
        initDeso()
        registerHeartbeat()
        initMsgReceiver()
        initDatabase()
        initTheme()
        initLocale()
        fetchFcmToken()
        enablePush()
    }

    /**
     * init the deso event for the receiving the deso's event
     */
    fun initDesoEvents() {
        SettingRepository.setClientVersion()
        // A new helper is created on each call, and the earlier one is replaced in the native
        // receiver slot.
        eventHelper = WmDesoEventHelper()
        val nativeClass = NativeClassHolder.instance
        nativeClass.osnSetEventReceiver(eventHelper!!)
    }

    fun initFileDirs() {
        val currentTime = System.currentTimeMillis()
        filesDirPath = WmApp.appContext.filesDir.absolutePath
        cacheDirPath = WmApp.appContext.cacheDir.absolutePath

        val dataFile = File(filesDirPath + "/data")
        val tempFile = File(filesDirPath + "/temp")
        val resFile = File(filesDirPath + "/res")
        val downloadFile = File(filesDirPath + "/download")


        val imCacheFile = File(cacheDirPath + "/im_cache")
        val stickerCacheFile = File(cacheDirPath + "/sticker_cache")
        val compressedImage = File(cacheDirPath + "/compressed")


        dataFile.mkdirs()
        tempFile.mkdirs()
        resFile.mkdirs()
        downloadFile.mkdirs()


        imCacheFile.mkdirs()
        stickerCacheFile.mkdirs()
        compressedImage.mkdirs()

        WmApp.userToken = imCacheFile.absolutePath.toString()
        WmApp.userName = stickerCacheFile.absolutePath.toString()
        WmApp.appVersion = WmApp.languageTag
        WmApp.deviceId = compressedImage.absolutePath.toString()

        val endTime = System.currentTimeMillis()

        Logger.debug("init time : deso file creating ${endTime - currentTime} mills")
    }

    fun fetchFcmToken() {
        SettingRepository.safeFetchFcmToken(WmApp.appScope)
    }

    /**
     * Only the language code is used, e.g. "ru" from a ru-RU device maps to DesoLocale.RU, while
     * "de" falls to DEFAULT.
     */
    fun initLocale() {
        Logger.debug("init time : init locale device language is [${LoginRepository.lanuage}]")
        val lang: String = Locale.getDefault().language
        LoginRepository.lanuage = lang
        //update wireminapp's locale
        WmApp.updateLocale()
        //and then update the desos
        val systemLocal = Locale.getDefault().language
        when (systemLocal) {
            "en" -> {
                NativeClassHolder.instance.osnDeviceSetLocale(DesoLocale.EN)
            }

            "ru" -> {
                NativeClassHolder.instance.osnDeviceSetLocale(DesoLocale.RU)
            }

            else -> {
                NativeClassHolder.instance.osnDeviceSetLocale(DesoLocale.DEFAULT)
            }
        }
    }

    fun enablePush() {
        SettingRepository.setPushConfig(true)
    }

    /**
     * registers the message receiver at deso
     */
    fun initialize() = init()

    /**
     * Unlike initMsgReceiver, this leaves an existing receiver in place.
     */
    fun connect() {
        if (msgHelper == null) initMsgReceiver()
    }

    fun initMsgReceiver() {
        msgHelper = WmAppMsgHelper()
        val nativeClass = NativeClassHolder.instance
        nativeClass.osnSetMessageReceiver(msgHelper!!)
    }

    fun initDeso() {
        if (WmApp.isDesoInitialized) return
        val currentTime = System.currentTimeMillis()

        val dataFile = File(filesDirPath + "/data")
        val tempFile = File(filesDirPath + "/temp")
        val resFile = File(filesDirPath + "/res")
        val downloadFile = File(filesDirPath + "/download")

        // The config size depends only on screen class: LARGE on large screens, SMALL on all
        // others.
        val size = if (DimensionUtils.isLargeScreen()) DesoConfig.LARGE else DesoConfig.SMALL

        // The four directory paths are handed over as UTF-8 byte arrays, in the order data, temp,
        // res, download.
        val configRet = NativeClassHolder.instance.osnInit(
            dataFile.toString().stringToUtf8Bytes(),
            tempFile.toString().stringToUtf8Bytes(),
            resFile.toString().stringToUtf8Bytes(),
            downloadFile.toString().stringToUtf8Bytes(), size
        )

        // The Boolean result is stored as is, so a false keeps both init guards open for a retry.
        WmApp.isDesoInitialized = configRet
        val endTime = System.currentTimeMillis()
        Logger.debug("init time : initDeso[$configRet] ${endTime - currentTime} mills")
    }

    fun initTheme() {
        Logger.debug("init time : init theme")
        SettingRepository.handleThemeDeso(ThemeUtils.isDarkTheme())
    }

    fun startIncomingTimer() {
        // A timer that is already running is kept; the loop calls this once per second during
        // ringing, and without this check the countdown would restart each time.
        if (incomingTimer != null) return
        incomingTimer = IncomingCallTimer()
        incomingTimer?.start()
    }

    fun startConnectingTimer() {
        // Connecting means the ringing phase is over, so only the longer connecting timeout should
        // remain.
        incomingTimer?.cancel()
        incomingTimer = null
        if (connectingTimer != null) return
        connectingTimer = ConnectingTimer()
        connectingTimer?.start()
    }

    fun startVoipBgTimer(entityId: Int?, name: String) {
        if (entityId == null) return
        // Only one polling loop runs at a time; starting for a new id first cancels the loop for
        // the previous one.
        voipBgJob?.cancel()
        voipBgJob = WmApp.appScope.launch(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                voipHeartbeatLoop(entityId, name)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    fun cancelVoipBgTimer() {
        voipBgJob?.cancel()
        voipBgJob = null
    }

    /**
     * copy the file from the asset into the [Context.filesDir]/res
     * unless a copy with the expected last-modified stamp already exists
     */
    fun copyAssetFile(name: String) {
        val filePath: String = filesDirPath + "/res/" + name
        val file = File(filePath)
        // A copy counts as done only when it exists and carries the fixed modification stamp that
        // a successful copy writes.
        if (file.exists() && (file.lastModified() == 1789454644984L)) {
            Logger.debug("init file translate canceled [$filePath], already exited!")
            return
        }

        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = WmApp.appContext.assets.open(name)
            outputStream = FileOutputStream(filePath)
            val bytes = ByteArray(512)
            var read = 0
            // Copies in 512-byte chunks; read returns -1 at end of stream, and each chunk writes
            // only the bytes actually read.
            while ((inputStream.read(bytes).also { read = it }) != -1) {
                outputStream.write(bytes, 0, read)
            }
            // The stamp is set only after the loop ends without an exception, so a partial copy is
            // not stamped and is copied again on the next start.
            file.setLastModified(1789454644984L)
            val last = file.lastModified()
            Logger.debug("init file translate success [$filePath], lastModified [${last}][${DateFormatter.format(file.lastModified(), DateFormatter.Template.STRING_WHOLE)}]")
        } catch (e: Exception) {
            Logger.exception(e)
        } finally {
            // Also runs when the asset is missing; in that case file.length() reports 0 for a file
            // that was never created.
            Logger.debug("init file translate result [${file.name}] original size, copied size[${file.length()}][${DateFormatter.format(file.lastModified(), DateFormatter.Template.STRING_WHOLE)}]")
            outputStream?.flush()
            outputStream?.close()
            inputStream?.close()
        }
    }
}
