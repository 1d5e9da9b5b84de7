/*
 * Keeps an ongoing call reachable as a floating window and a foreground notification.
 * onStartCommand builds the intent back into VoipActivity, posts an ongoing notification and
 * promotes the service to foreground under id 1. The touch listener drags a window-manager view,
 * clamps it to margins and, on release, animates it to the nearer left or right edge. A release
 * that stayed within touch slop reopens the call and stops the service. The companion flag
 * isRunning blocks repeated starts and is cleared in onDestroy, which also removes the view and
 * cancels notification 1; any value posted under the "ENDING" key stops the service.
 */
package com.jalberio.im.component.voip.floating

import android.animation.ValueAnimator
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.BounceInterpolator
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import logging.Logger
import app.res2.DrawableIds
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.hasVideoTrack
import com.jalberio.im.component.utils.extension.observeKey
import com.jalberio.im.component.voip.view.VoipActivity

class FloatingVoipService : LifecycleService() {

    private val handler = Handler()

    private var windowManager: WindowManager? = null
    private var floatingView: View? = null
    private var layoutParams: WindowManager.LayoutParams? = null

    /**
     * Filled in onCreate from ViewConfiguration; a pointer moving at least this many pixels from
     * its down point counts as a drag rather than a tap.
     */
    private var touchSlop: Int = 0

    // Drags the floating view and snaps it back to the nearest horizontal edge on release
    private val dragTouchListener = object : View.OnTouchListener {
        // Target x worked out on ACTION_UP and read by animateToEdge.
        var edgeX = 0
        var downX = 0
        var downY = 0
        var moved = false
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            Log.d("click", "onTouch: " + event.action)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The touch point inside the view, subtracted from raw screen coordinates so
                    // the view keeps its offset under the finger.
                    downX = event.x.toInt()
                    downY = event.y.toInt()
                    // Stays true only while the pointer remains within touchSlop of the down
                    // point; ACTION_UP treats true as a tap.
                    moved = true
                    return true
                }
                MotionEvent.ACTION_MOVE ->
                {
                    if (Math.abs(downX - event.x) >= touchSlop || Math.abs(downY - event.y) >= touchSlop) {
                        moved = false
                    }
                    // x is mirrored against the screen width, for example screenWidth 1080, rawX
                    // 500, downX 20 and width 160 give 1080 - 480 - 160 = 440.
                    layoutParams!!.x = screenWidth - (event.rawX - downX).toInt() - floatingView!!.width
                    layoutParams!!.y = (event.rawY - downY - getStatusBarHeight()).toInt()
                    // Keeps x between margin and screenWidth - margin.
                    if (layoutParams!!.x < margin) {
                        layoutParams!!.x = margin
                    }
                    if (layoutParams!!.x > screenWidth - margin) {
                        layoutParams!!.x = screenWidth - margin
                    }
                    // If the view's bottom, counted with the status bar height, would pass
                    // screenHeight - margin, y is pinned so that bottom lands at screenHeight.
                    if (layoutParams!!.y + floatingView!!.height + getStatusBarHeight() > screenHeight - margin) {
                        layoutParams!!.y = screenHeight - getStatusBarHeight() - floatingView!!.height
                    }
                    updateLayout()
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    if (moved) {
                        view.performClick()
                        openCall()
                    }

                    // The view's centre picks the edge: with display width 1080, x 600 and width
                    // 160 the centre is 680, which is at least 540, so edgeX becomes 1080 - 160 -
                    // margin.
                    val centerX = layoutParams!!.x + view.measuredWidth / 2
                    edgeX = if (centerX >= windowManager!!.defaultDisplay.width / 2)
                        windowManager!!.defaultDisplay.width - view.measuredWidth - margin
                    else
                        margin

                    animateToEdge()

                    // Consumes the event after a drag and reports it unconsumed after a tap.
                    return !moved
                }
            }
            return false
        }

        private fun animateToEdge() {
            // Duration in milliseconds equals the pixel distance, so moving from 300 to 24 takes
            // 276 ms.
            val animator = ValueAnimator.ofInt(layoutParams!!.x, edgeX).setDuration(Math.abs(layoutParams!!.x - edgeX).toLong())
            animator.interpolator = BounceInterpolator()
            animator.addUpdateListener { animation ->
                layoutParams!!.x = animation.animatedValue as Int
                updateLayout()
            }
            animator.start()
        }
    }

    inner class HeadsetPlugReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.hasExtra("state")) { }

        }
    }

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var statusBarHeight: Int = 0
    private var margin: Int = 0

    private var voipIntent: Intent? = null

    private fun registerEndingObserver() {
        // Any non-null value stops the service, false included.
        val observer = Observer<Boolean> {
                isEnding ->
            if (isEnding != null) {
                stopSelf()
            }
        }
        observeKey("ENDING", Boolean::class.java, observer)
    }

    private fun openCall() {
        // stopService then triggers onDestroy, which removes the floating view and the
        // notification.
        startActivity(voipIntent)
        stopService()
    }

    fun getStatusBarHeight(): Int {
        return statusBarHeight
    }

    fun stopService() {
        stopSelf()
    }

    private fun updateLayout() {
        // No-op until both the window manager and the view are set.
        if (windowManager != null && floatingView != null) {
            windowManager!!.updateViewLayout(floatingView, layoutParams)
        }
    }

    override fun onCreate() {
        super.onCreate()
        touchSlop = ViewConfiguration.get(this).scaledTouchSlop
        Logger.d("voip floating service onCreate")
        registerEndingObserver()
    }

    override fun onDestroy() {
        super.onDestroy()

        // removeView can throw when the view is absent or not attached; catching it lets the flag
        // reset and notification cancel below still run.
        try {
            if (windowManager != null) {
                windowManager!!.removeView(floatingView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Lets the next onStartCommand go through again.
        isRunning = false
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1)

        Logger.d("voip floating service onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A null intent returns without posting a notification or entering the foreground.
        if (intent == null) {
            return Service.START_NOT_STICKY
        }
        // Extra starts are ignored while an instance is already running.
        if (isRunning) return Service.START_NOT_STICKY
        isRunning = true
        // -1 is used when the extra is missing and is passed on both as the target peer and to
        // hasVideoTrack.
        val entityId = intent.getIntExtra("intent_entity_id", -1)
        var peerName = intent.getStringExtra("intent_peer_name")
        if (peerName == null) peerName = ""
        voipIntent = Intent(this, VoipActivity::class.java).apply {
            putExtra("intent_from_floating_view", true)
            putExtra("intent_target_peer", entityId)
            putExtra("intent_peer_name", peerName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any existing matching
        // PendingIntent.
        val contentPendingIntent = PendingIntent.getActivity(
                this, 0, voipIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Stays empty on platforms without notification channels.
        var channelId = ""
        if (ExtensionRunner.supportsNotificationChannels()) {
            val channel = NotificationChannel("com.jalberio.im.voip",
                    "voip",
                    NotificationManager.IMPORTANCE_LOW)
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            channelId = channel.id
        }

        val builder = NotificationCompat.Builder(this, channelId)

        builder
                .setSmallIcon(DrawableIds.ic_common_notification_logo_3)
                .setTicker(peerName)
                .setContentTitle(peerName)
                .setContentText(getString(if (hasVideoTrack(entityId)) StringResourceIds.VIDEO_CALL_ONGOING else StringResourceIds.VOICE_CALL_ONGOING))
                .setContentIntent(contentPendingIntent)
                .setOngoing(true)
                .build()
        // Uses the microphone service type where types are supported; id 1 matches the cancel in
        // onDestroy.
        if (ExtensionRunner.supportsForegroundServiceType())
            startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        else
            startForeground(1, builder.build())
        // The system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }
    companion object {
        var isRunning = false
    }
}
