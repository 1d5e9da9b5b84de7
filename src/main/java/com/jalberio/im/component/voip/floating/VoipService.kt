/*
 * Runs one call as an Android service. A start intent supplies the peer id and name; the service
 * then requests an RTC session and reacts to each connection state with sounds, vibration,
 * notifications or shutdown. Data flows one way: CallStateCollector collects RtcService's state
 * flow and copies each ConnectionState into stateFlow, and handleState collects that flow on the
 * main dispatcher to drive the side effects. Reaching TALKING moves the service to the foreground,
 * and each terminal state plays the end sound, waits briefly and calls stopSelf. onDestroy then
 * releases the EGL context, stops the ringtone, mutes remote audio and clears the start flag.
 */
package com.jalberio.im.component.voip.floating

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.notification.NotificationHelper
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.hasVideoTrack
import com.jalberio.im.component.voip.domain.entity.ConnectionState
import com.jalberio.im.component.voip.manager.AppRTCAudioManager
import com.jalberio.im.component.voip.rtc.RtcMediaService
import com.jalberio.im.component.voip.rtc.RtcService
import com.jalberio.im.component.voip.view.VoipActivity
import com.jalberio.im.component.voip.viewmodel.VoipState
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import logging.Logger
import app.res2.DrawableIds
import app.res2.StringResourceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.webrtc.EglBase
import com.jalberio.im.component.voip.proxy.ProxyVideoSink
import com.jalberio.im.component.voip.utils.VibrateUtil as VibrationHelper

/**
 * Per-call fields live on the instance: handleIntent sets entityId and peerName, and they are read
 * later when INCOMING_CALLEE fires the voip notification and when TALKING builds the foreground
 * notification.
 */
@Keep
@AndroidEntryPoint
class VoipService : Hilt_VoipService() {
    companion object {
        /**
         * Process-wide flag set by the first handled start. While it is true, later start commands
         * are ignored, so a second start cannot re-run handleIntent until onDestroy clears it.
         */
        private var isStarted = false
    }

    /**
     * handleIntent replaces this context with a fresh one, and onDestroy releases it.
     * requestSession passes the same instance to peer connection setup, media init and video track
     * creation.
     */
    private var eglBase = EglBase.create()

    /**
     * Stays -1 until handleIntent reads intent_entity_id, and that extra also falls back to -1
     * when it is absent.
     */
    private var entityId = -1

    private var peerName = ""

    /**
     * Assigned only in showForegroundNotification, where it becomes the target of the
     * notification's content PendingIntent.
     */
    private var activityIntent: Intent? = null

    private var audioManager: AppRTCAudioManager? = null

    @Inject
    lateinit var rtcMediaService: RtcMediaService

    @Inject
    lateinit var rtcService: RtcService

    /**
     * CallStateCollector writes into this flow. The read-only state view below is the one
     * handleState collects.
     */
    internal val stateFlow = MutableStateFlow(VoipState())

    internal val state: StateFlow<VoipState> = stateFlow

    /**
     * The collection runs on Dispatchers.Default within lifecycleScope, so it ends when the
     * service is destroyed. An exception from the collector is logged and ends the collection; it
     * is not restarted.
     */
    private fun collectChannelAndFlow() {
        lifecycleScope.launch(Dispatchers.Default) {
            // When the process is flagged as killed, nothing is collected and stateFlow keeps its
            // initial VoipState.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                rtcService.getStateFlow().collect(
                    CallStateCollector(this@VoipService)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Every emission first cancels vibration, so the callee's vibration pattern stops as soon as
     * the next state is emitted.
     */
    private fun handleState() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Collection is sequential, so later states are not handled while a terminal
                // branch waits before stopSelf. Because StateFlow conflates, only the latest value
                // is delivered once the wait ends.
                state.collect {
                    Logger.info("voip state flow collect: $it")
                    VibrationHelper.cancel(this@VoipService)
                    // REQUESTING_CALLER, CONNECTING and any unlisted state do nothing beyond the
                    // vibration cancel above.
                    when (it.connectionState) {
                        ConnectionState.REQUESTING_CALLER -> {}
                        ConnectionState.REQUEST_FAILED_CALLER -> {
                            // Sound codes passed to playCallSound: 2 while ringing or calling, 0
                            // once talking, 1 for every terminal state.
                            playCallSound(1)
                            // The wait runs on IO and the collector resumes on Main for stopSelf,
                            // which gives the end sound started above about one second before the
                            // service stops.
                            withContext(Dispatchers.IO) {
                                // When the process is flagged as killed, the wait is skipped and
                                // stopSelf follows at once.
                                if (AppStatusManager.isProcessKilled()) return@withContext
                                try {
                                    delay(1000)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.error(e.message ?: "")
                                }
                            }
                            stopSelf()
                        }

                        ConnectionState.CALLING_CALLER -> {
                            playCallSound(2)
                        }

                        ConnectionState.INCOMING_CALLEE -> {
                            playCallSound(2)
                            VibrationHelper.vibrate(
                                this@VoipService,
                                longArrayOf(0, 200, 100, 200, 100, 500),
                                1
                            )
                            // The notification is fired in a child coroutine on IO, so the
                            // collector goes back to waiting for the next state without blocking
                            // on it.
                            launch(Dispatchers.IO) {
                                if (AppStatusManager.isProcessKilled()) return@launch
                                try {
                                    NotificationHelper.fireNormalVoip(
                                        Message(chat = entityId, sender = entityId)
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.error(e.message ?: "")
                                }
                            }
                        }

                        ConnectionState.NOT_ANSWERED_CALLER -> {
                            playCallSound(1)
                            withContext(Dispatchers.IO) {
                                if (AppStatusManager.isProcessKilled()) return@withContext
                                try {
                                    delay(1000)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.error(e.message ?: "")
                                }
                            }
                            stopSelf()
                        }

                        ConnectionState.CONNECTING -> {}

                        ConnectionState.CONNECT_FAILED -> {
                            playCallSound(1)
                            VibrationHelper.cancel(this@VoipService)
                            withContext(Dispatchers.IO) {
                                if (AppStatusManager.isProcessKilled()) return@withContext
                                try {
                                    delay(1000)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.error(e.message ?: "")
                                }
                            }
                            stopSelf()
                        }

                        ConnectionState.NETWORK_ERROR -> {
                            playCallSound(1)
                            VibrationHelper.cancel(this@VoipService)
                            withContext(Dispatchers.IO) {
                                if (AppStatusManager.isProcessKilled()) return@withContext
                                try {
                                    // Network errors wait 1500 ms, half a second longer than the
                                    // other terminal states, before stopSelf.
                                    delay(1000 + 500)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.error(e.message ?: "")
                                }
                            }
                            stopSelf()
                        }

                        // Only this state moves the service to the foreground, and the
                        // notification is posted again each time TALKING is collected.
                        ConnectionState.TALKING -> {
                            showForegroundNotification(entityId, peerName)
                            playCallSound(0)
                            audioManager?.activate()
                        }

                        ConnectionState.ENDING -> {
                            playCallSound(1)
                            VibrationHelper.cancel(this@VoipService)
                            // Posts true on the ENDING event key with no delay and before the
                            // one-second wait, so listeners hear of the end while the end sound
                            // plays.
                            LiveEventBus.get("ENDING", Boolean::class.java)
                                .postDelay(true, 0)
                            withContext(Dispatchers.IO) {
                                if (AppStatusManager.isProcessKilled()) return@withContext
                                try {
                                    delay(1000)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.error(e.message ?: "")
                                }
                            }
                            stopSelf()
                        }

                        else -> {}
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Builds a notification that reopens VoipActivity with the floating-view flag, the peer id and
     * the name, then promotes the service with startForeground.
     */
    private fun showForegroundNotification(entityId: Int, name: String) {
        activityIntent = Intent(this, VoipActivity::class.java)
        activityIntent?.putExtra("intent_from_floating_view", true)
        activityIntent?.putExtra("intent_target_peer", entityId)
        activityIntent?.putExtra("intent_peer_name", name)
        activityIntent?.apply { this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        // Because request code 0 is reused with FLAG_UPDATE_CURRENT, repeated calls update the
        // extras of the existing PendingIntent instead of creating a new one. FLAG_IMMUTABLE keeps
        // those extras fixed for the activity being launched.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The low-importance channel is created only when ExtensionRunner.isFeatureSupported
        // returns true. Creating it again with the same id does not change the importance of an
        // existing channel.
        val channelId = if (ExtensionRunner.isFeatureSupported()) {
            val channelId = "com.example.im.voip"
            val channel = NotificationChannel(
                channelId,
                "voip",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val service = getSystemService(Context.NOTIFICATION_SERVICE)
            val notificationManager = service as NotificationManager
            notificationManager.createNotificationChannel(channel)
            channelId
        } else {
            ""
        }
        // setSilent keeps the notification itself quiet, since call audio comes from
        // playCallSound. The content text picks the video or voice string from hasVideoTrack for
        // the peer.
        val builder = NotificationCompat.Builder(this, channelId)
        val notification = builder.setSmallIcon(DrawableIds.ic_common_notification_logo_3)
            .setTicker(name).setContentTitle(name).setSilent(true)
            .setContentText(
                if (hasVideoTrack(entityId)) getString(StringResourceIds.VIDEO_CALL_ONGOING)
                else getString(StringResourceIds.VOICE_CALL_ONGOING)
            )
            .setContentIntent(pendingIntent).setOngoing(true).build()
        // Id 1 is reused, so each call replaces the same foreground notification.
        startForeground(1, notification)
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Clearing isStarted lets the next start command run handleIntent again. The ringtone and
     * remote audio are stopped through rtcMediaService after super.onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        isStarted = false
        eglBase.release()
        stopRingtone()
        muteRemoteAudio()
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it. A null intent is ignored without setting isStarted.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent == null) return START_NOT_STICKY
        if (isStarted) return START_NOT_STICKY
        isStarted = true
        handleIntent(intent)
        return START_NOT_STICKY
    }

    fun handleIntent(intent: Intent) {
        entityId = intent.getIntExtra("intent_entity_id", -1)
        peerName = intent.getStringExtra("intent_peer_name") ?: ""
        // The state collector is launched before the session is requested, so it is already
        // running when CallStateCollector starts writing states.
        handleState()
        // The context created at construction is released and replaced, so each handled intent
        // gets a fresh EGL context.
        eglBase.release()
        eglBase = EglBase.create()
        val hasPermission =
            checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        // Without RECORD_AUDIO, no session is requested and the service stops itself.
        if (hasPermission) {
            requestSession(entityId, eglBase = eglBase)
        } else {
            stopSelf()
        }
    }

    /**
     * rtcMediaService is injected by Hilt during onCreate, so this and the other delegating
     * methods need the service to be created first.
     */
    fun muteRemoteAudio() {
        rtcMediaService.muteRemoteAudio()
    }

    fun requestSession(
        entityId: Int,
        localProxyVideoSink: ProxyVideoSink? = null,
        remoteProxyRenderer: ProxyVideoSink? = null,
        eglBase: EglBase
    ) {
        // The whole setup runs in one coroutine on Dispatchers.Default: it starts the rtcService
        // state collection, then the peer connection, media, tracks and the request. Any exception
        // is logged and ends the setup.
        lifecycleScope.launch(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                collectChannelAndFlow()
                // If initPeerConnection returns false, no media or tracks are set up and no
                // session is requested, and the service keeps running.
                val isCreated = rtcService.initPeerConnection(eglBase)
                if (isCreated) {
                    rtcMediaService.init(localProxyVideoSink, remoteProxyRenderer, eglBase)
                    rtcService.mediaService = rtcMediaService
                    // A video track is created only when VoipActivity.isVideoCall is set;
                    // otherwise only the audio track is added. Tracks are added after mediaService
                    // is assigned and before rtcService.requestSession is called.
                    rtcService.addTracks(
                        rtcMediaService.createAudioTrack(),
                        if (VoipActivity.isVideoCall)
                            rtcMediaService.createVideoTrack(eglBase)
                        else null
                    )
                    rtcService.requestSession(entityId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    fun playCallSound(soundType: Int) {
        rtcMediaService.playCallSound(soundType)
    }

    fun stopRingtone() {
        rtcMediaService.stopRingtone()
    }
}
