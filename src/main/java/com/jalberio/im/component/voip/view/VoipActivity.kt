/*
 * Runs the call screen for one-to-one audio and video calls, on both the calling and the receiving
 * side. The companion start methods put the peer id and caller flag into the intent and set the
 * shared static flags. onCreate then reads them, binds the views, registers bus events and
 * telephony listeners, and checks that calls are enabled. Only after the needed permissions are
 * granted does requestSession start the audio manager and hand the two proxy sinks and the EGL
 * context to VoipViewModel. Connection state comes back as a flow that drives the state label, and
 * remote peer data from the event bus decides which renderer or avatar is shown. setSwappedFeeds
 * points the two sinks at the full-screen or small renderer, and onDestroy detaches them, releases
 * renderers and audio, and ends the session.
 */
package com.jalberio.im.component.voip.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import Peers.AppConstants
import Peers.RtcState
import com.gyf.immersionbar.ImmersionBar
import com.lzf.easyfloat.enums.SidePattern
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmAppDesoInitHelper
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.dialog.VoipEnablePromptDialog
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.ExtensionRunner.isAndroid12OrLater
import com.jalberio.im.component.utils.extension.ExtensionRunner.isAndroid14OrLater
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.loadAvatarCircle
import com.jalberio.im.component.utils.extension.loadResourceImage
import com.jalberio.im.component.utils.extension.observeLiveEvent
import com.jalberio.im.component.utils.extension.runIfDebug
import com.jalberio.im.component.utils.extension.runOnMainThread
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.showToastTip
import com.jalberio.im.component.utils.extension.checkVoipEnabled
import com.jalberio.im.component.voip.domain.entity.ConnectionState
import com.jalberio.im.component.voip.domain.entity.RemoteRtcPeerData
import com.jalberio.im.component.voip.floating.FloatingVoipService
import com.jalberio.im.component.voip.floating.VoipService
import com.jalberio.im.component.voip.manager.AppRTCAudioManager
import com.jalberio.im.component.voip.manager.AppRTCAudioManager.AudioDevice
import com.jalberio.im.component.voip.socket.DesoSocketService
import com.jalberio.im.component.voip.viewmodel.VoipViewModel
import com.jalberio.im.core.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.EasyFloat
import app.voip.VoipHeartbeat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import com.permissionx.guolindev.PermissionX as PermissionHelper
import com.jalberio.im.component.notification.NotificationHelper
import phone.HuaweiDeviceCheck
import alert.RingtonePlayer
import app.res2.AnimRes
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.voip.proxy.ProxyVideoSink
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.LoginRepository
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.math.roundToInt

@AndroidEntryPoint
class VoipActivity: Hilt_VoipActivity(){

    /**
     * Hilt injects this assisted factory. The viewModels delegate uses it lazily, so targetPeer
     * must already hold the intent's peer id when viewModel is first read.
     */
    @Inject
    lateinit var detailViewModelFactory: VoipViewModel.AssistedFactory

    /**
     * Built on first access with whatever targetPeer holds at that moment. readIntentExtras runs
     * at the top of onCreate, before any code that reads viewModel, so the factory gets the real
     * peer id rather than -1.
     */
    val viewModel: VoipViewModel by viewModels {
        VoipViewModel.createFactory(detailViewModelFactory, targetPeer)
    }

    /**
     * Peer id of the other party; -1 means not yet read. onDestroy puts it back to -1 after the
     * release calls that still need it, so the companion's top-activity checks stop matching this
     * dying screen.
     */
    var targetPeer: Int = -1
        private set
    private lateinit var powerManager: PowerManager
    /**
     * Proximity screen-off lock created in initPowerManager. It is taken only when the sensor
     * reports near while the screen is started, and onStop releases it.
     */
    private lateinit var lock: PowerManager.WakeLock
    /**
     * True between onStart and onStop. The proximity callback checks it, so the wake lock is never
     * acquired while the screen is in the background.
     */
    var isStarted = false
        private set

    lateinit var groupComponents: Group
    lateinit var overlay: View
    lateinit var bg: ImageView
    lateinit var name: TextView
    lateinit var nameFirstSight: TextView
    lateinit var avatarFirstSight: CircleImageView
    lateinit var avatarRemote: CircleImageView
    lateinit var avatarSelf: CircleImageView
    lateinit var stateView: RtcStateView
    lateinit var voiceTogglesContainer: Group
    lateinit var videoTogglesContainer: View
    lateinit var toggleVideo: RtcCommonToggleBtn
    lateinit var toggleCamera: RtcCommonToggleBtn
    lateinit var toggleMute: RtcCommonToggleBtn
    lateinit var toggleSpeaker: RtcCommonToggleBtn
    lateinit var containerFirstSight: View
    lateinit var containerCalleeDisconnected: View
    lateinit var containerConnected: View

    lateinit var accept: RtcAcceptButton
    lateinit var decline: RtcDeclineButton
    lateinit var mute: RtcMuteButton
    lateinit var speaker: RtcSpeakerButton
    lateinit var hangup: RtcHangupButton

    lateinit var topIcon: ImageView
    lateinit var beta: TextView
    lateinit var debugContainer: ScrollView
    lateinit var debugLog: TextView
    lateinit var debugFrame: TextView

    /**
     * One EGL context, created in initView. Both renderers are initialised with it and
     * requestSession passes it to the view model, so initView must run before initVideoComponents
     * and requestSession.
     */
    lateinit var eglBase: EglBase
    /**
     * Created in initView, started in requestSession and stopped in releaseResources. It stays
     * nullable, so every use is a safe call.
     */
    var audioManager: AppRTCAudioManager? = null
    /**
     * Overlay shown while a required permission is denied. requestPermissions returns early until
     * initView has bound it.
     */
    lateinit var overlapPermission: View

    /**
     * Small renderer inside the RtcPipRendererContainer. It exists only for video calls and is
     * nulled in releaseResources, so all uses go through safe calls.
     */
    var pipRenderer: SurfaceViewRenderer? = null
    var fullRenderer: SurfaceViewRenderer? = null
        private set
    private var pipAvatar: CircleImageView? = null

    /**
     * Last cameraOn flag received from the peer. It decides whether the remote-feed renderer or
     * the remote avatar is shown.
     */
    var isRemoteVideoOn: Boolean = true
    /**
     * When true, the full-screen renderer carries sinkSecond and the small one carries sinkFirst;
     * getMainRendererOf and getPipRendererOf flip on this flag.
     */
    var isSwapped: Boolean = false
    /**
     * Set from the remote frame size in onRemoteData; width greater than height switches
     * updateRendererLayout to the letterboxed layout.
     */
    private var isWideScreen: Boolean = false

    var pipContainer: View? = null

    lateinit var telephonyManager: TelephonyManager
    private var telephonyCallback: TelephonyCallback? = null
    private var phoneStateListener: PhoneStateListener? = null

    /**
     * Passed to the view model as the fourth argument of requestSession. It targets fullRenderer
     * when not swapped and pipRenderer when swapped, and getMainRendererOf always returns its
     * current target.
     */
    private val sinkFirst = ProxyVideoSink()
    /**
     * Passed as the third argument of requestSession. It targets pipRenderer when not swapped and
     * fullRenderer when swapped. Mirroring in setSwappedFeeds follows its target, so it is handled
     * as the local camera feed.
     */
    private val sinkSecond = ProxyVideoSink()

    companion object {
        // Shared by initFloatingTinyVideo and onDestroy so the same floating window is found and
        // dismissed.
        private var floatTinyVideoTag = "tag_float_tiny_video"

        // Static so the companion can set these before the activity exists. readIntentExtras
        // overwrites isCaller from the intent, but changes isVideoCall only when the video extra
        // is present. releaseResources puts both back to false.
        var isVideoCall = false
        var isCaller = false

        /** A call screen is open and not finishing. */
        fun isActive(): Boolean = AppStatusManager.activities.any { it is VoipActivity && !it.isFinishing }

        // If a call screen is already on top, this returns unless that screen is for the same
        // peer. It then returns if any VoipActivity is in the activity list. Example: with a
        // screen for peer 7 on top, an incoming call from peer 9 stops at the first check, and one
        // from peer 7 passes it but stops in the loop. Nothing happens unless context is a
        // BaseActivity and peerId is not null.
        fun startAsCallee(context: Context?, peerId: Int?, videoCall: Boolean) {
            val topActivity = AppStatusManager.getTopActivity()
            if (topActivity is VoipActivity) {
                if (peerId == null || topActivity.targetPeer != peerId) return
            }
            if (peerId != null && context != null && context is BaseActivity) {
                // only one call screen at a time
                for (activity in AppStatusManager.activities) {
                    // Matches by class simple name, so any open call screen blocks a new one,
                    // including one that is finishing.
                    if (activity.javaClass.simpleName == VoipActivity::class.java.simpleName) return
                }
                val intent = Intent(context, VoipActivity::class.java)
                isCaller = false
                intent.putExtra("intent_is_caller", false)
                intent.putExtra("intent_target_peer", peerId)
                // The background timer is cancelled before the launch, since this screen now owns
                // the incoming call.
                WmAppDesoInitHelper.cancelVoipBgTimer()
                isVideoCall = videoCall
                // If the launch throws, the peer's WebRTC session is rejected, closed and cleaned,
                // so the incoming call does not stay pending with no screen to answer it.
                try {
                    context.startActivity(intent)
                    context.overridePendingTransition(AnimRes.anim_fade_in, AnimRes.anim_keep_position)
                } catch (e: Exception) {
                    VoipHeartbeat.rejectWebrtc(peerId)
                    VoipHeartbeat.closeWebrtc(peerId)
                    VoipHeartbeat.cleanWebrtc(peerId)
                }
            }
        }

        // Same top-screen check as startAsCallee, but with no scan of the activity list. The video
        // flag travels only through the static isVideoCall, because no video extra is put in the
        // intent.
        fun startAsCaller(activity: BaseActivity, peerId: Int?, videoCall: Boolean = false) {
            val topActivity = AppStatusManager.getTopActivity()
            if (topActivity is VoipActivity) {
                if (peerId == null || topActivity.targetPeer != peerId) return
            }
            if (peerId != null) {
                val intent = Intent(activity, VoipActivity::class.java)
                isCaller = true
                intent.putExtra("intent_is_caller", true)
                intent.putExtra("intent_target_peer", peerId)
                isVideoCall = videoCall
                try { activity.startActivity(intent) } catch (e: Exception) { }
            }
        }
    }


    /**
     * The status bar is styled by initImmersionBar instead.
     */
    override fun setStatusBar() { }

    /**
     * Back does nothing, so the screen closes only through buttons, bus events or dialogs that
     * call finish.
     */
    override fun onBackPressed() { }

    /**
     * The order matters. Extras are read before setContentView and initView, because the layout
     * setup and audio manager read isVideoCall and isCaller. initView binds the views that
     * initEvent, bindButtonClicks and initCallViews use. The permission request, which leads to
     * requestSession, comes from checkVoipEnabled only after the renderers exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initImmersionBar()
        readIntentExtras()
        setContentView(LayoutRes2.activity_voip)
        initView()
        cancelCallAlerts()
        initPowerManager()
        initEvent()
        bindButtonClicks()
        initStateObserver()
        addLifecycleObserver()
        initPhoneStateListener()
        stopVoipService()
        initCallViews()
        // The first callback requests the call permissions, and the second closes the screen.
        checkVoipEnabled(supportFragmentManager, { requestPermissions() }, { finish() })
        initFlow()
    }

    fun initImmersionBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .navigationBarDarkIcon(false)
            .init()
    }

    /**
     * Neither companion start method puts the video extra, so for those launches isVideoCall keeps
     * the value the starter set.
     */
    private fun readIntentExtras() {
        targetPeer = intent.getIntExtra("intent_target_peer", -1)
        isCaller = intent.getBooleanExtra("intent_is_caller", false)
        if (intent.hasExtra("intent_is_video_call")) {
            isVideoCall = intent.getBooleanExtra("intent_is_video_call", false)
        }
    }

    /**
     * Starts the handleState collection and also runs HandleStateCollectLambda with this activity
     * in a separate main-thread coroutine.
     */
    private fun initStateObserver() {
        handleState()
        lifecycleScope.launch(Dispatchers.Main) { HandleStateCollectLambda(this@VoipActivity)(this) }
    }

    fun addLifecycleObserver() {
        lifecycle.addObserver(viewModel)
    }

    /**
     * Collects view model state for the life of the lifecycle scope. Each connection state,
     * together with the video flag, is pushed into the state view.
     */
    fun handleState() {
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.state.collect { state ->
                stateView.setState(state.connectionState, isVideoCall)
            }
        }
    }

    /**
     * Runs only in debug builds. Collection happens on Dispatchers.Default, so the text update is
     * posted to debugFrame to run on the UI thread.
     */
    private fun initFlow() {
        runIfDebug {
            lifecycleScope.launch(Dispatchers.Default) {
                DesoSocketService.eventFlow.collect { info ->
                    debugFrame.post { debugFrame.text = info.toString() }
                }
            }
        }
    }

    /**
     * The screen is now showing the call, so the ringtone and the call notification are no longer
     * needed.
     */
    fun cancelCallAlerts() {
        RingtonePlayer.stop()
        NotificationHelper.cancelVoipNotification()
    }

    /**
     * Posts true on the ENDING bus key, removes the notification and the floating window, then
     * releases renderers, sinks and audio, and ends the view-model session. targetPeer is read by
     * both release calls, so it is reset only after them.
     */
    override fun onDestroy() {
        LiveEventBus.get("ENDING", Boolean::class.javaObjectType).postDelay(true, 0L)
        NotificationHelper.cancelVoipNotification()
        EasyFloat.dismiss(floatTinyVideoTag)
        releaseResources()
        releaseViewModelCall()
        targetPeer = -1
        finish()
        super.onDestroy()
    }

    /**
     * needAnim comes from the base class; when set, leaving plays a fade-out instead of the
     * default transition.
     */
    override fun onLeaveThisActivity() {
        if (needAnim) {
            overridePendingTransition(0, AnimRes.anim_fade_out)
        }
    }

    /**
     * Unregisters the call-state listener registered in onResume: the callback on Android 12 and
     * later, and the legacy listener through LISTEN_NONE on every version.
     */
    override fun onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback?.let { telephonyManager.unregisterTelephonyCallback(it) }
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        super.onPause()
    }

    /**
     * telephonyManager is first assigned here, and onPause relies on it, which the lifecycle order
     * allows. On Android 12 and later, nothing is registered if READ_PHONE_STATE was missing when
     * initPhoneStateListener ran.
     */
    override fun onResume() {
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback?.let {
                telephonyManager.registerTelephonyCallback(mainExecutor, it)
            }
        } else {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
        super.onResume()
    }

    override fun onStart() {
        isStarted = true
        super.onStart()
    }

    /**
     * Releasing the proximity lock here keeps the screen from being switched off by the sensor
     * while the call screen is hidden.
     */
    override fun onStop() {
        super.onStop()
        isStarted = false
        releaseWakeLock()
    }

    /**
     * Releasing a lock that is not held throws, hence the isHeld check.
     */
    fun releaseWakeLock() {
        if (lock.isHeld) lock.release()
    }

    /**
     * The lock is reference counted by default, so the check keeps a single hold that one release
     * undoes.
     */
    fun acquireWakeLock() {
        if (!lock.isHeld) lock.acquire()
    }

    /**
     * Called before tearing down, so repeated taps on accept, decline or hangup cannot start a
     * second end-call sequence.
     */
    fun disableButtons() {
        accept.isEnabled = false
        decline.isEnabled = false
        hangup.isEnabled = false
    }

    fun disableToggleClicks() {
        toggleVideo.setOnClickListener { }
        toggleCamera.setOnClickListener { }
        toggleMute.setOnClickListener { }
        toggleSpeaker.setOnClickListener { }
    }

    /**
     * Builds the list by call type and OS level. Example: a video call on Android 14 asks for 7
     * permissions (audio, camera, three Bluetooth, full-screen intent, foreground service), and an
     * audio call on Android 12 asks for 4.
     */
    fun requestPermissions() {
        if (!this::overlapPermission.isInitialized) return

        val permissions = arrayListOf(
            Manifest.permission.RECORD_AUDIO,
        )
        if (isVideoCall) permissions.add(Manifest.permission.CAMERA)
        if (isAndroid12OrLater()) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        if (isAndroid14OrLater()) {
            permissions.add(Manifest.permission.USE_FULL_SCREEN_INTENT)
            permissions.add(Manifest.permission.FOREGROUND_SERVICE)
        }

        PermissionHelper.init(this)
            .permissions(permissions)
            .request(::onPermissionsResult)
    }

    /**
     * Only RECORD_AUDIO, plus CAMERA for video calls, decides the outcome. Bluetooth and the other
     * extras may be denied without blocking the session. On failure, the overlay stays up and the
     * settings dialog is shown.
     */
    private fun onPermissionsResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (isVideoCall) {
            if (grantedList.contains(Manifest.permission.CAMERA) &&
                grantedList.contains(Manifest.permission.RECORD_AUDIO)
            ) {
                overlapPermission.setVisibleIf(false)
                requestSession()
                return
            }
            overlapPermission.setVisibleIf(true)
            showPermissionDeniedDialog()
            return
        }
        if (grantedList.contains(Manifest.permission.RECORD_AUDIO)) {
            overlapPermission.setVisibleIf(false)
            requestSession()
            return
        }
        overlapPermission.setVisibleIf(true)
        showPermissionDeniedDialog()
    }

    /**
     * Confirming opens the app's system settings page, and cancelling closes the call screen.
     */
    fun showPermissionDeniedDialog() {
        TextConfirmedDialog.showOnce(
            supportFragmentManager,
            getString(StringResourceIds.MICROPHONE_ACCESS_NOTICE_ANDROID),
            getString(StringResourceIds.GOTO_SETTINGS),
            confirmListener = { openSettings() },
            cancelListener = { finish() },
            isCancelable = true
        )
    }

    /**
     * The screen finishes right after launching settings, so coming back from settings does not
     * resume this screen.
     */
    private fun openSettings() {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
        finish()
    }

    /**
     * Hands the peer id and the name shown on screen to the floating service. The name text is
     * filled in by initView.
     */
    fun startFloatingService() {
        val intent = Intent(this, FloatingVoipService::class.java)
        intent.putExtra("intent_entity_id", targetPeer)
        intent.putExtra("intent_peer_name", name.text.toString())
        startService(intent)
    }

    /**
     * Stops the background service and its timer, since this screen now presents the call.
     */
    fun stopVoipService() {
        WmAppDesoInitHelper.cancelVoipBgTimer()
        stopService(Intent(this, VoipService::class.java))
    }

    /**
     * A proximity screen-off lock turns the display off while something is near the sensor, for
     * example the ear during a voice call.
     */
    fun initPowerManager() {
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        lock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "simplewakelock:wakelocktag")
    }

    /**
     * The legacy listener is always created. The TelephonyCallback is created only on Android 12
     * and later, and only if READ_PHONE_STATE is granted. Registration of either happens in
     * onResume.
     */
    fun initPhoneStateListener() {
        phoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                this@VoipActivity.onTelephoneState(state)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        ) {
            telephonyCallback = object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                override fun onCallStateChanged(state: Int) {
                    this@VoipActivity.onTelephoneState(state)
                }
            }
        }
    }

    /**
     * A ringing cellular call mutes the remote audio and idle unmutes it. Offhook only logs, so
     * the remote audio stays muted during an answered cellular call until it goes back to idle.
     */
    fun onTelephoneState(state: Int) {
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                viewModel.muteRemoteAudio()
                Logger.d("voip telephone CALL_STATE_RINGING")
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                Logger.d("voip telephone CALL_STATE_OFFHOOK")
            }
            TelephonyManager.CALL_STATE_IDLE -> {
                Logger.d("voip telephone CALL_STATE_IDLE")
                viewModel.unmuteRemoteAudio()
            }
        }
    }

    /**
     * Example: cameraOn false with 1280x720 gives isWideScreen true and shows the remote avatar. A
     * swapped view is first reset to unswapped, so the remote feed returns to the full-screen
     * renderer.
     */
    fun onRemoteData(data: RemoteRtcPeerData) {
        isRemoteVideoOn = data.cameraOn
        isWideScreen = data.width > data.height
        if (isSwapped) {
            setSwappedFeeds(isSwappedFeeds = false)
        }
        avatarRemote.setVisibleIf(!isRemoteVideoOn)
        updateRendererLayout()
    }

    /**
     * The remote-feed renderer is shown only while the peer's camera is on, and the local one only
     * while toggleVideo is selected. For wide remote video, the remote renderer's height is set to
     * width times 0.5625 with aspect fit. Example: unswapped on a 1080 px wide screen gives 608
     * px. Swapped, it uses 94 dp, which is 282 px at density 3 and gives 159 px.
     */
    fun updateRendererLayout() {
        getMainRendererOf()?.setVisibleIf(isRemoteVideoOn)
        getPipRendererOf()?.setVisibleIf(toggleVideo.selectedState)

        if (isWideScreen) {
            getMainRendererOf()?.apply {
                val measuredWidth = if (isSwapped) 94.dpToPx() else DimensionUtils.getScreenWidthPixel()
                layoutParams.height = (measuredWidth * 0.5625f).roundToInt()
                Logger.d("voip remote wide screen reset  render w/h w[1080] h[${layoutParams.height}]")
                setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
            }
            getPipRendererOf()?.apply {
                layoutParams.height = MATCH_PARENT
                setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            }
        } else {
            getMainRendererOf()?.apply {
                layoutParams.height = MATCH_PARENT
                setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            }
            getPipRendererOf()?.apply {
                layoutParams.height = MATCH_PARENT
                setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            }
        }

        // When the full-screen renderer is hidden, the groupComponents views are forced visible.
        fullRenderer?.let {
            if (!it.isVisible()) {
                groupComponents.setVisibleIf(true)
            }
        }
    }

    /**
     * When asked, or when the remote feed is wide, both renderers are cleared first, so neither
     * keeps the last frame of the feed it stops receiving. Then the sinks are retargeted,
     * mirroring is set and the layout and avatars are refreshed.
     */
    fun setSwappedFeeds(isSwappedFeeds: Boolean, clearImage: Boolean = false) {
        isSwapped = isSwappedFeeds

        if (clearImage || isWideScreen) {
            fullRenderer?.clearImage()
            pipRenderer?.clearImage()
        }

        sinkSecond.setTarget(if (isSwappedFeeds) fullRenderer else pipRenderer)
        sinkFirst.setTarget(if (isSwappedFeeds) pipRenderer else fullRenderer)

        // Only the renderer fed by sinkSecond is mirrored, and only while toggleCamera is
        // unselected. Example: swapped with the toggle unselected mirrors fullRenderer and leaves
        // pipRenderer unmirrored.
        fullRenderer?.setMirror(isSwappedFeeds && !toggleCamera.selectedState)
        pipRenderer?.setMirror(!isSwappedFeeds && !toggleCamera.selectedState)

        updateRendererLayout()

        if (isSwappedFeeds) {
            avatarRemote.setVisibleIf(false)
            avatarSelf.setVisibleIf(true)
            bg.loadAvatarCircle(AppConstants.currentUserId)
            pipAvatar?.loadAvatarCircle(targetPeer)
            // Run as a main-thread coroutine, so the small avatar's visibility is applied after
            // this call returns.
            lifecycleScope.launch(Dispatchers.Main) { pipAvatar?.setVisibleIf(!isRemoteVideoOn) }
            return
        }
        // With no remote-feed renderer, the Elvis yields true and the remote avatar is hidden.
        avatarRemote.setVisibleIf(!(getMainRendererOf()?.isVisible() ?: true))
        avatarSelf.setVisibleIf(false)
        bg.loadAvatarCircle(targetPeer)
        pipAvatar?.loadAvatarCircle(AppConstants.currentUserId)
        lifecycleScope.launch(Dispatchers.Main) { pipAvatar?.setVisibleIf(!toggleVideo.selectedState) }
    }

    fun releaseViewModelCall() {
        viewModel.endSession(targetPeer)
    }

    /**
     * Rejects, closes and cleans the peer's WebRTC session in that order, then finishes. onDestroy
     * runs the rest of the teardown.
     */
    fun endCall() {
        VoipHeartbeat.rejectWebrtc(targetPeer)
        VoipHeartbeat.closeWebrtc(targetPeer)
        VoipHeartbeat.cleanWebrtc(targetPeer)
        finish()
    }

    /**
     * Renderers are hidden before release and nulled afterwards, so later safe calls skip them.
     * The sinks are detached so no frame reaches a released renderer. The static call flags go
     * back to false for the next launch.
     */
    fun releaseResources() {
        pipRenderer?.setVisibleIf(false)
        fullRenderer?.setVisibleIf(false)
        pipRenderer?.release()
        pipRenderer = null
        fullRenderer?.release()
        fullRenderer = null
        viewModelStore.clear()
        sinkFirst.setTarget(null)
        sinkSecond.setTarget(null)
        audioManager?.stop()
        viewModel.rejectWebrtc(targetPeer)
        isCaller = false
        isVideoCall = false
    }

    /**
     * Only one of the two helpers acts, chosen by isCaller.
     */
    fun updateActionContainers() {
        showCallerState()
        handleTogglesState()
    }

    /**
     * Reached only after the required permissions are granted. Bluetooth or a wired headset locks
     * the speaker button off and disables the speaker toggle. The earpiece, speakerphone and other
     * devices re-enable both, and only speakerphone marks the button selected.
     */
    fun requestSession() {
        updateActionContainers()
        audioManager?.start(object : AppRTCAudioManager.AudioDeviceListener {
            override fun onProximitySensorChanged(near: Boolean?) {
                if (isStarted) {
                    Logger.d("voip onProximitySensorChanged near[$near]")
                    // The lock is taken on near but not dropped on far; it is released in onStop
                    // or when the screen goes away.
                    if (near == true) acquireWakeLock()
                }
            }

            override fun onAudioDeviceChanged(
                selectedAudioDevice: AudioDevice?,
                availableAudioDevices: Set<AudioDevice>?
            ) {
                when (selectedAudioDevice) {
                    AudioDevice.BLUETOOTH,
                    AudioDevice.WIRED_HEADSET -> {
                        Logger.d("voip onAudioDeviceChanged BLUETOOTH,WIRED_HEADSET")
                        speaker.isSelected = false
                        speaker.setButtonClickable(false)
                        toggleSpeaker.setDisabled(true)
                    }

                    AudioDevice.EARPIECE -> {
                        Logger.d("voip onAudioDeviceChanged EARPIECE")
                        speaker.isSelected = false
                        speaker.setButtonClickable(true)
                        toggleSpeaker.setDisabled(false)
                    }

                    AudioDevice.SPEAKER_PHONE -> {
                        Logger.d("voip onAudioDeviceChanged SPEAKER_PHONE")
                        speaker.isSelected = true
                        speaker.setButtonClickable(true)
                        toggleSpeaker.setDisabled(false)
                    }

                    else -> {
                        Logger.d("voip onAudioDeviceChanged else")
                        speaker.isSelected = false
                        speaker.setButtonClickable(true)
                        toggleSpeaker.setDisabled(false)
                    }
                }
            }
        })
        appendVoipLog("request session : video call?[$isVideoCall]")
        // Sink order matters: sinkSecond goes third and sinkFirst fourth, matching how
        // setSwappedFeeds retargets them.
        viewModel.requestSession(
            targetPeer, sinkSecond, sinkFirst, eglBase, isCaller
        )
    }

    /**
     * Routes audio to the speakerphone for video calls and to the earpiece for voice calls before
     * the view model processes the peer's offer.
     */
    fun acceptCall() {
        NotificationHelper.cancelVoipNotification()
        audioManager?.selectAudioDevice(
            if (isVideoCall) AudioDevice.SPEAKER_PHONE
            else AudioDevice.EARPIECE
        )
        speaker.isSelected = false
        viewModel.processOffer(targetPeer)
    }

    /**
     * Buttons and toggles are disabled before endCall, so no further tap acts while the screen
     * closes.
     */
    fun performDecline() {
        lifecycleScope.launch(Dispatchers.Main) {
            disableButtons()
            disableToggleClicks()
            endCall()
        }
    }

    fun performHangup() {
        lifecycleScope.launch(Dispatchers.Main) {
            disableButtons()
            disableToggleClicks()
            endCall()
        }
    }

    /**
     * Debug-only: flips the shared log flag and shows or hides the log panel to match.
     */
    private fun onBetaClicked(view: View) {
        LoginRepository.voipLogEnabled = !LoginRepository.voipLogEnabled
        debugContainer.setVisibleIf(LoginRepository.voipLogEnabled)
    }

    /**
     * Empty messages are dropped. The append is moved to the main thread because it writes to
     * views.
     */
    fun appendVoipLog(message: String) {
        if (message.isEmpty()) return
        runOnMainThread { appendSessionLog(message) }
    }

    /**
     * Each line gets a timestamp prefix and is appended to the existing text. The scroll is posted
     * so it runs after the new text is laid out.
     */
    private fun appendSessionLog(message: String) {
        Logger.d("voip session record $message")
        val line = "[" + DateFormatter.format(
            Date(System.currentTimeMillis()),
            DateFormatter.Template.STRING_WHOLE_5
        ) + "] " + message + "\n"
        debugLog.text = "${debugLog.text}$line"
        debugContainer.post { debugContainer.fullScroll(View.FOCUS_DOWN) }
    }

    private fun initView() {
        topIcon = findViewById<ImageView>(ResourceIds.top_icon).apply {
            loadResourceImage(
                if (isVideoCall) DrawableIds.ic_rtc_video_call_encrypted
                else DrawableIds.ic_rtc_call_encrypted
            )
        }
        groupComponents = findViewById(ResourceIds.group_components)
        beta = findViewById(ResourceIds.tv_activity_voip_title_beta)
        // The beta label is read through an English-locale context, so it shows the same text
        // whatever the device language.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(Locale.ENGLISH)
        beta.text = createConfigurationContext(configuration).getString(StringResourceIds.BETA_UPPERCASE)
        debugContainer = findViewById(ResourceIds.debug_container)
        debugContainer.setVisibleIf(LoginRepository.voipLogEnabled)
        debugLog = findViewById(ResourceIds.debug_log)
        debugFrame = findViewById(ResourceIds.debug_frame)
        overlay = findViewById(ResourceIds.overlay)
        eglBase = EglBase.create()

        // The flag is true for video calls and for every callee, and false only for a caller in a
        // voice call.
        audioManager = AppRTCAudioManager.create(applicationContext, isVideoCall || !isCaller)

        bg = findViewById(ResourceIds.iv_activity_voip_bg)

        containerConnected = findViewById(ResourceIds.view_activity_voip_actions_connected)
        containerCalleeDisconnected = findViewById(ResourceIds.view_activity_voip_actions_callee_disconnected)

        accept = findViewById(ResourceIds.cus_activity_voip_accept_btn)
        decline = findViewById(ResourceIds.cus_activity_voip_decline_btn)
        hangup = findViewById(ResourceIds.cus_activity_voip_hangup_btn)
        // Before the call connects, the caller's hangup button reads as cancel.
        if (isCaller) hangup.setText(getString(StringResourceIds.CANCEL_BUTTON))

        avatarRemote = findViewById(ResourceIds.civ_activity_voip_avatar_remote)
        avatarSelf = findViewById(ResourceIds.civ_activity_voip_avatar_self)
        name = findViewById(ResourceIds.tv_activity_voip_name)
        stateView = findViewById(ResourceIds.tv_activity_voip_state)
        overlapPermission = findViewById(ResourceIds.view_activity_voip_permission_overlay)

        name.text = getContactDisplayName(ConnectionRepository.fetchContactInfo(targetPeer))
    }

    /**
     * Every handler ignores a null payload. The Int events act only when their peer id equals
     * targetPeer, so events for other calls are dropped.
     */
    private fun initEvent() {
        observeLiveEvent("event_answer_query_ready", Boolean::class.java, ::onAnswered)
        observeLiveEvent("event_data_channel_on_open", Boolean::class.java, ::onConnected)
        observeLiveEvent("event_voip_log", String::class.java, ::onVoipLog)
        observeLiveEvent(
            "event_remote_data_channel_data",
            RemoteRtcPeerData::class.java,
            ::onRemotePeerData
        )
        observeLiveEvent(
            "event_peer_connection_answer_by_other_device",
            Boolean::class.java,
            ::onAnsweredOnOtherDevice
        )
        observeLiveEvent(
            "event_peer_connection_disconnected",
            Boolean::class.java,
            ::onPeerDisconnected
        )
        observeLiveEvent("event_auto_decline", Int::class.java, ::onAutoDecline)
        observeLiveEvent("event_peer_connection_busy", Int::class.java, ::onPeerBusy)
        observeLiveEvent("event_voip_regular_closed_deso", Int::class.java, ::onDesoRegularClosed)
    }

    /**
     * Only the calling side fetches the answer once it is ready.
     */
    private fun onAnswered(ready: Boolean?) {
        if (ready != null && isCaller) {
            viewModel.fetchAnswer(targetPeer)
        }
    }

    /**
     * When the data channel opens, the local camera state is sent, so the peer can choose between
     * its renderer and this side's avatar.
     */
    private fun onConnected(opened: Boolean?) {
        if (opened == null) return
        Logger.d("voip data channel EVENT_DATA_CHANNEL_ON_OPEN:" + RemoteRtcPeerData(cameraOn = toggleVideo.selectedState))
        viewModel.sendPeerData(RemoteRtcPeerData(cameraOn = toggleVideo.selectedState))
    }

    private fun onVoipLog(message: String?) {
        if (message != null) {
            appendVoipLog(message)
        }
    }

    private fun onRemotePeerData(data: RemoteRtcPeerData?) {
        if (data != null) {
            onRemoteData(data)
        }
    }

    private fun onAnsweredOnOtherDevice(answeredOnDifferentDevice: Boolean?) {
        if (answeredOnDifferentDevice == null) return
        showToast(getString(StringResourceIds.OTHER_DEVICE_ACCEPT_VC), true)
    }

    /**
     * The instability tip is shown only while the peer's WebRTC state is TALKING.
     */
    private fun onPeerDisconnected(peerDisconnected: Boolean?) {
        if (peerDisconnected == null) return
        if (VoipHeartbeat.getWebrtcState(targetPeer) == RtcState.TALKING) {
            StringResourceIds.NETWORK_IS_NOT_STABLE.showToastTip()
        }
    }

    private fun onAutoDecline(peerId: Int?) {
        if (peerId != null && peerId == targetPeer) {
            performDecline()
        }
    }

    private fun onPeerBusy(peerId: Int?) {
        if (peerId != null && peerId == targetPeer) {
            stateView.setState(ConnectionState.BUSY_CALLER, isVideoCall)
        }
    }

    /**
     * Closes the screen only when the enable-prompt dialog is visible at that moment.
     */
    private fun onDesoRegularClosed(peerId: Int?) {
        if (peerId != null && peerId == targetPeer) {
            val fragment = supportFragmentManager.findFragmentByTag(VoipEnablePromptDialog::class.java.simpleName)
            if (fragment != null && fragment.isVisible) {
                finish()
            }
        }
    }

    /**
     * Returns whichever renderer sinkSecond currently targets, the local feed in both swap states.
     */
    fun getPipRendererOf(): SurfaceViewRenderer? {
        return if (isSwapped) fullRenderer else pipRenderer
    }

    /**
     * Returns whichever renderer sinkFirst currently targets, the remote feed in both swap states.
     */
    fun getMainRendererOf(): SurfaceViewRenderer? {
        return if (isSwapped) pipRenderer else fullRenderer
    }

    private fun bindButtonClicks() {
        runIfDebug { beta.setOnClickListener(::onBetaClicked) }
        hangup.setOnButtonClickListener(::onHangupClicked)
        accept.setOnButtonClickListener(::onAcceptClicked)
        decline.setOnButtonClickListener(::onDeclineClicked)
    }

    private fun onAcceptClicked() { acceptCall() }

    /**
     * Accept is made unclickable first, so an accept tap cannot race the decline.
     */
    private fun onDeclineClicked() {
        accept.isClickable = false
        performDecline()
    }

    private fun onHangupClicked() { performHangup() }

    /**
     * The voice toggles are shown for voice calls and for any callee, and the video toggles only
     * for a video caller. Example: a callee in a video call sees the voice toggles. The video and
     * speaker toggles start selected for video calls.
     */
    fun initCallViews() {
        voiceTogglesContainer = findViewById(ResourceIds.voice_toggles_container)
        voiceTogglesContainer.setVisibleIf(!isVideoCall || !isCaller)
        containerFirstSight = findViewById(ResourceIds.view_first_sight_container)
        nameFirstSight = findViewById(ResourceIds.video_first_sight_name)
        avatarFirstSight = findViewById(ResourceIds.video_first_sight_avatar)

        mute = findViewById<RtcMuteButton>(ResourceIds.cus_activity_voip_mute_btn).apply {
            isSelected = false
            // The mute button starts disabled on devices matched by HuaweiDeviceCheck.
            if (HuaweiDeviceCheck.isHuawei()) {
                Logger.d("voip audio mute is huawei")
                isEnabled = false
            }
            setOnButtonClickListener(::onMuteClicked)
        }
        speaker = findViewById<RtcSpeakerButton>(ResourceIds.cus_activity_voip_speaker_btn).apply {
            isSelected = false
            setOnButtonClickListener { onSpeakerClicked(this) }
        }

        videoTogglesContainer = findViewById(ResourceIds.video_toggles_container)
        videoTogglesContainer.setVisibleIf(isVideoCall && isCaller)

        toggleVideo = findViewById(ResourceIds.toggle_video)
        toggleVideo.setBgSelectedResId(ColorIds.white)
        toggleVideo.setBgUnselectedResId(ColorIds.white_no_alpha_20)
        toggleVideo.setBgDisabledResId(ColorIds.black_main_text)
        toggleVideo.setIconSelectedResId(DrawableIds.ic_rtc_video_toggle_selected_btn)
        toggleVideo.setIconUnselectedResId(DrawableIds.ic_rtc_video_toggle_unselected_btn)
        toggleVideo.setIconDisabledResId(DrawableIds.ic_rtc_video_toggle_disabled_btn)
        toggleVideo.setSelectedState(isVideoCall)
        toggleVideo.refreshBackground()
        toggleVideo.setOnButtonClickListener(::onVideoToggleClicked)

        toggleCamera = findViewById(ResourceIds.toggle_camera)
        toggleCamera.setBgSelectedResId(ColorIds.white)
        toggleCamera.setBgUnselectedResId(ColorIds.white_no_alpha_20)
        toggleCamera.setBgDisabledResId(ColorIds.black_main_text)
        toggleCamera.setIconSelectedResId(DrawableIds.ic_rtc_camera_switch_selected_btn)
        toggleCamera.setIconUnselectedResId(DrawableIds.ic_rtc_camera_switch_unselected_btn)
        toggleCamera.setIconDisabledResId(DrawableIds.ic_rtc_camera_switch_disabled_btn)
        toggleCamera.refreshBackground()
        toggleCamera.setOnButtonClickListener(::onCameraToggleClicked)

        toggleMute = findViewById(ResourceIds.toggle_mute)
        toggleMute.setBgSelectedResId(ColorIds.white)
        toggleMute.setBgUnselectedResId(ColorIds.white_no_alpha_20)
        toggleMute.setBgDisabledResId(ColorIds.black_main_text)
        toggleMute.setIconSelectedResId(DrawableIds.ic_rtc_mute_toggle_selected_btn)
        toggleMute.setIconUnselectedResId(DrawableIds.ic_rtc_mute_toggle_unselected_btn)
        toggleMute.setIconDisabledResId(DrawableIds.ic_rtc_mute_toggle_disabled_btn)
        toggleMute.refreshBackground()
        toggleMute.setOnButtonClickListener { onMuteToggleClicked(toggleMute) }

        toggleSpeaker = findViewById(ResourceIds.toggle_speaker)
        toggleSpeaker.setBgSelectedResId(ColorIds.white)
        toggleSpeaker.setBgUnselectedResId(ColorIds.white_no_alpha_20)
        toggleSpeaker.setBgDisabledResId(ColorIds.black_main_text)
        toggleSpeaker.setIconSelectedResId(DrawableIds.ic_rtc_speaker_toggle_selected_btn)
        toggleSpeaker.setIconUnselectedResId(DrawableIds.ic_rtc_speaker_toggle_unselected_btn)
        toggleSpeaker.setIconDisabledResId(DrawableIds.ic_rtc_speaker_toggle_disabled_btn)
        toggleSpeaker.setSelectedState(isVideoCall)
        toggleSpeaker.refreshBackground()
        toggleSpeaker.setOnButtonClickListener { onSpeakerToggleClicked(toggleSpeaker) }

        // Audio calls get no renderers, so the peer's avatar fills the background instead.
        if (isVideoCall) {
            initVideoComponents()
        } else {
            bg.loadAvatarCircle(targetPeer)
        }
        avatarRemote.loadAvatarCircle(targetPeer)
        avatarRemote.setVisibleIf(true)

        avatarSelf.loadAvatarCircle(AppConstants.currentUserId)
        avatarSelf.setVisibleIf(false)
    }

    private fun onMuteClicked() {
        Logger.d("voip audio mute before click audioManager?.isMicrophoneMute[${audioManager?.isMicrophoneMute()}]")
        mute.isSelected = !mute.isSelected
        audioManager?.setMicrophoneMute(mute.isSelected)
        Logger.d("voip audio mute after click audioManager?.isMicrophoneMute[${audioManager?.isMicrophoneMute()}]")
    }

    private fun onSpeakerClicked(button: RtcSpeakerButton) {
        button.isSelected = !button.isSelected
        audioManager?.setSpeakerphoneOn(button.isSelected)
    }

    /**
     * The view model receives the new state, computed before the toggle flips. Flipping
     * toggleDisabled ties the camera switch to the video toggle, and the local-feed renderer
     * follows the new selection.
     */
    private fun onVideoToggleClicked() {
        viewModel.setVideoEnabled(!toggleVideo.selectedState)
        toggleVideo.toggleSelected()
        toggleCamera.toggleDisabled()

        getPipRendererOf()?.setVisibleIf(toggleVideo.selectedState)
    }

    /**
     * After the first tap the toggle is selected, so mirroring of the local feed is turned off. A
     * second tap turns it back on.
     */
    private fun onCameraToggleClicked() {
        viewModel.switchCamera()
        toggleCamera.toggleSelected()
        getPipRendererOf()?.setMirror(!toggleCamera.selectedState)
    }

    private fun onMuteToggleClicked(btn: RtcCommonToggleBtn) {
        btn.toggleSelected()
        audioManager?.setMicrophoneMute(toggleMute.selectedState)
    }

    private fun onSpeakerToggleClicked(btn: RtcCommonToggleBtn) {
        btn.toggleSelected()
        audioManager?.setSpeakerphoneOn(toggleSpeaker.isSelected)
    }

    /**
     * Both renderers are initialised with the shared EGL context before setSwappedFeeds(true), so
     * the full screen starts as the local preview. The small renderer stays hidden, and the full
     * one is shown only to the caller. Tapping the small container swaps the feeds.
     */
    fun initVideoComponents() {
        pipContainer = RtcPipRendererContainer(this).apply {
            setOnClickListener { setSwappedFeeds(isSwappedFeeds = !isSwapped) }
        }

        pipAvatar = pipContainer!!.findViewById(ResourceIds.avatar)
        pipAvatar?.loadAvatarCircle(targetPeer)

        pipRenderer = pipContainer!!.findViewById(ResourceIds.surface_view)
        pipRenderer?.apply {
            init(eglBase.eglBaseContext, null)
            keepScreenOn = true
            setEnableHardwareScaler(true)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        }

        fullRenderer = findViewById(ResourceIds.sv_activity_voip_full_render)
        fullRenderer?.apply {
            init(eglBase.eglBaseContext, null)
            keepScreenOn = true
            setEnableHardwareScaler(true)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        }
        setSwappedFeeds(isSwappedFeeds = true)

        pipRenderer?.setVisibleIf(false)
        fullRenderer?.setVisibleIf(isCaller)

        containerFirstSight.setVisibleIf(true)
        // The name copy is deferred to a main-thread coroutine. initView has already set name's
        // text by then.
        lifecycleScope.launch(Dispatchers.Main) { nameFirstSight.text = name.text }

        avatarFirstSight.loadAvatarCircle(targetPeer)
        bg.loadAvatarCircle(targetPeer)
    }

    // callee side only
    fun handleTogglesState() {
        if (isCaller) return
        containerConnected.setVisibleIf(false)
        containerCalleeDisconnected.setVisibleIf(true)
    }

    // caller side only
    fun showCallerState() {
        if (!isCaller) return
        containerConnected.setVisibleIf(true)
        containerCalleeDisconnected.setVisibleIf(false)
    }

    /**
     * The content stays hidden until the floating window reports that it was created. It is tagged
     * so onDestroy can dismiss it, anchored at the end edge with a 200 y offset, and snaps to a
     * horizontal side.
     */
    fun initFloatingTinyVideo(content: View) {
        content.setVisibleIf(false)
        EasyFloat
            .with(this)
            .setLayout(content)
            .setTag(floatTinyVideoTag)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setImmersionStatusBar(true)
            .setGravity(
                Gravity.END,
                0,
                200
            )
            .setLayoutChangedGravity(Gravity.END)
            .setMatchParent(false, false)
            .setAnimator(DefaultAnimator())
            .registerCallback {
                createResult { isCreated, _, _ ->
                    if (isCreated) {
                        content.setVisibleIf(true)
                    }
                }
                show { }
                hide { }
                dismiss { }
                touchEvent { _, _ -> }
                drag { _, _ -> }
                dragEnd { }
            }
            .show()
    }
}
