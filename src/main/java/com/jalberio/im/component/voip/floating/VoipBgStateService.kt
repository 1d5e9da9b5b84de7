/*
 * Builds and posts an incoming-call notification while this service runs in the foreground. Each
 * start command records an entity id, cancels any earlier build and launches a new coroutine. That
 * coroutine sets up a ringing channel, loads and circle-crops an avatar off the main thread, and
 * then either applies a call style or custom banner views. The job field is the only state shared
 * between calls, and it is cancelled on every restart, stop and destroy so that one build at most
 * is in flight.
 */
package com.jalberio.im.component.voip.floating

import logging.Logger
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Person
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.widget.RemoteViews
import androidx.lifecycle.lifecycleScope
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.loadAvatarBytes
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class VoipBgStateService : Hilt_VoipBgStateService() {


    /**
     * Handle to the coroutine started by showIncomingCallNotification; replaced on each launch.
     */
    private var job: Job? = null

    private val pollIntervalMillis = 1000L

    /**
     * Filled from the start intent; stays -1 when the intent or its extra is missing.
     */
    var entityId = -1

    companion object

    fun showIncomingCallNotification() {
        // Runs on the main thread in the service's lifecycle scope, so the work also ends when the
        // service lifecycle is destroyed.
        job = lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                var bitmap: Bitmap? = null

                val intent = Intent(this@VoipBgStateService, ChatActivity::class.java)
                intent.setAction("voip")
                // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent
                // slot and refreshes its extras; the same intent serves as full-screen, content,
                // answer and decline action.
                val pendingIntent = PendingIntent.getActivity(
                    this@VoipBgStateService, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val builder = Notification.Builder(this@VoipBgStateService)
                    .setSmallIcon(DrawableIds.ic_common_notification_logo_3)
                    .setShowWhen(false)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setFullScreenIntent(pendingIntent, true) // 设置全屏intent
                    .setPriority(Notification.PRIORITY_MAX) // 设置最高优先级
                    .setContentIntent(pendingIntent)


                val notificationManager = getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_RING).setUsage(
                        AudioAttributes.USAGE_VOICE_COMMUNICATION).build()
                // Once a channel with this id exists, Android keeps its original sound and
                // importance, so later changes to these settings reach only fresh installs or a
                // new channel id.
                if (ExtensionRunner.supportsNotificationChannels()) {
                    val channel = NotificationChannel(
                        "incoming_calls3",
                        "incoming_calls3",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    val uri =
                        Uri.parse("content://com.jalberio.im.call_sound_provider/start_ringing")
                    channel.setSound(uri, audioAttributes)
                    channel.enableVibration(false)
                    channel.enableLights(false)
                    channel.setBypassDnd(true)
                    notificationManager.createNotificationChannel(channel)
                    builder.setChannelId("incoming_calls3")
                }

                // Glide's submit().get() blocks, so decoding happens on the IO dispatcher;
                // returning early here only skips loading and leaves bitmap null.
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        val bytes = loadAvatarBytes(0)
                        if (bytes.hasNonNullBytes()) {
                            bitmap =
                                Glide.with(WmApp.appContext).asBitmap().load(bytes).circleCrop()
                                    .submit().get()

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "");
                    }
                }
                // Without an avatar bitmap the coroutine ends and no notification is posted.
                if (bitmap == null) {
                    return@launch
                }
                val contentView = RemoteViews(packageName, LayoutRes2.cus_push_voip_notification_banner)
                contentView.setImageViewBitmap(ResourceIds.avatar, bitmap)
                contentView.setTextViewText(ResourceIds.name, "Test")
                contentView.setTextViewText(ResourceIds.desc, "Incoming Call")


                builder.setLargeIcon(bitmap)
                // Built before any style is set; the call-style branch replaces it with a second
                // build that includes the style.
                var notification = builder.notification
                if (ExtensionRunner.supportsCallStyle()) {
                    val personBuilder = Person.Builder().setName("presonName")
                        .setIcon(Icon.createWithAdaptiveBitmap(bitmap))
                    val caller = personBuilder.build()
                    val callStyle = Notification.CallStyle.forIncomingCall(
                        caller,
                        pendingIntent,
                        pendingIntent
                    )
                    builder.setStyle(callStyle)
                    notification = builder.build()
                } else {
                    // The custom banner layout is used only where the call style is unavailable.
                    notification.bigContentView = contentView
                    notification.headsUpContentView = contentView
                }

                // The notification is shown only through startForeground, so when channels are not
                // supported it is built but never posted.
                if (ExtensionRunner.supportsNotificationChannels()) {
                    startForeground(
                        -110,
                        notification
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace();
                Logger.error(e.message ?: "")
            }

        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        // Stops a pending avatar load or post before the service is torn down.
        job?.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        super.onStartCommand(intent, flags, startId)
        entityId = intent?.getIntExtra("intent_entity_id", -1) ?: -1
        // Cancelling first means repeated start commands leave just the newest build running, so
        // two notifications cannot race.
        job?.cancel()
        showIncomingCallNotification()
        // The system will not recreate this service after killing it, since a call notification
        // needs a fresh intent.
        return START_NOT_STICKY
    }


    override fun stopService(name: Intent?): Boolean {
        // Stops the running notification build before passing the stop request on.
        job?.cancel()
        return super.stopService(name)
    }


}
