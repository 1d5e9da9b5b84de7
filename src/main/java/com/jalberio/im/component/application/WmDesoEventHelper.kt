/*
 * Receives native event buffers through onEvent, decodes them off the main thread into WmDesoEvent
 * objects and relays selected kinds to in-app listeners as LiveEventBus posts, some carrying the
 * decoded event and some only true. The init block also subscribes to two bus keys for the rest of
 * the process: one opens ChatActivity when the voip notification reject button fires, and one
 * sends the stored push token to the native layer and records the attempt in the shared companion
 * flag. Each of these coroutine paths first checks AppStatusManager and drops its work if the
 * process is marked killed.
 */
package com.jalberio.im.component.application

import android.content.Intent
import androidx.annotation.Keep
import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.main.VersionHelper
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.sdk.deso.OsnEventReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.NativeClassHolder
import Peers.OsnEventType
import unnamed.LoginRepository

@Keep
class WmDesoEventHelper : OsnEventReceiver{

    companion object {

        /**
         * Process-wide flag shared by every instance; it becomes true after a token upload attempt
         * finishes without throwing and is never reset here.
         */
        private var fcmUploaded = false

        fun isFcmUploaded(): Boolean {
            return fcmUploaded
        }
    }

    /**
     * The observeForever registrations are never removed here, so each instance created adds
     * another pair of observers, and every bus post runs all of them.
     */
    init {
        //click reject button on the voip notification
        LiveEventBus
            .get<Any>("notification_button_voip_reject")
            .observeForever {
                val context =  WmApp.appContext
                val intent = Intent(WmApp.appContext, ChatActivity::class.java)
                // The application context, not an activity, starts ChatActivity, so
                // FLAG_ACTIVITY_NEW_TASK is needed or Android rejects the start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

        LiveEventBus
            .get<Any>("event_fcm_token")
            .observeForever {
                // Runs on Dispatchers.Default in the app scope so the native upload call does not
                // run on the main thread that delivers the bus event.
                WmApp.appScope.launch(Dispatchers.Default) {
                    if (AppStatusManager.isProcessKilled()) { return@launch }
                    try {
                        val repository = LoginRepository

                        // fcmToken takes priority over uuidToken: with both non-empty only
                        // fcmToken is sent, and with both empty nothing is sent.
                        if (repository.fcmToken.isNotEmpty()) {
                            val uploadRet = NativeClassHolder.instance.osnDeviceSetPushIdentifier(repository.fcmToken.stringToUtf8Bytes())
                            Logger.d("fetching fcm fcmToken finished and ready to upload success:[$uploadRet], token[${repository.fcmToken}]")
                        } else if (repository.uuidToken.isNotEmpty()) {
                            val uploadRet = NativeClassHolder.instance.osnDeviceSetPushIdentifier(repository.uuidToken.stringToUtf8Bytes())
                            Logger.d("fetching fcm uuidToken finished and ready to upload success:[$uploadRet], token[${repository.uuidToken}]")
                        }
                        // Reached whenever nothing above throws, whichever branch ran, including
                        // when both tokens were empty; an exception leaves the flag unchanged.
                        fcmUploaded = true

                    } catch (e: Exception) {
                        // The failure is logged and swallowed, so the observer stays registered
                        // for later token events.
                        e.printStackTrace();Logger.f(e.message ?: "")
                    }
                }
            }
    }

    @Keep
    override fun onEvent(buf: ByteArray) {
        // The body runs on Main so that bus posts and version checks happen there, while decoding
        // moves to Default below.
        WmApp.appScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) { return@launch }
            try {
                // holder is a var captured by the withContext lambda, so smart casts do not apply,
                // which is why later reads use ?. and !!.
                var holder: WmDesoEvent? = null
                withContext(Dispatchers.Default) {
                    // The killed check is repeated because the state can change before this block
                    // runs; returning here leaves holder null, so the null check below ends the
                    // launch.
                    if (AppStatusManager.isProcessKilled()) { return@withContext }
                    try {
                        // A parse exception is logged and leaves holder null, so the event is
                        // dropped without dispatch.
                        holder = SettingRepository.parseDesoEvent(buf)
                    } catch (e: Exception) {
                        e.printStackTrace();Logger.f(e.message ?: "")
                    }
                }
                if (holder == null) { return@launch }
                // Events whose event field is null are also dropped, before any version or id
                // handling.
                if (holder?.event == null) { return@launch }

                // The version check comes before the id switch: when shouldSkipVersion is true for
                // this id, only checkVersion runs and no bus post is made.
                if (VersionHelper.shouldSkipVersion(holder!!.eventId)) {
                    VersionHelper.checkVersion(holder!!.params)
                    return@launch
                }

                when (holder!!.eventId) {
                    OsnEventType.NETWORK_READY -> {
                    }

                    OsnEventType.MY_DEVICE_REMOTE_LOGOUT -> {
                        Logger.h("EventBus send event onEvent osne_event_my_device_remote_logout")
                        LiveEventBus
                            .get("osne_event_my_device_remote_logout", Boolean::class.java)
                            .postDelay(true, 0)
                    }

                    OsnEventType.MY_DEVICE_STATE_CHANGED -> {
                        Logger.h("EventBus send event onEvent osne_event_my_device_state_changed")
                        LiveEventBus
                            .get("event_my_device_state_changed", Boolean::class.java)
                            .postDelay(true, 0)

                    }

                    OsnEventType.CONTACT_ADDED -> {
                    }

                    OsnEventType.CONTACT_REMOVED -> {

                    }

                    OsnEventType.CONTACT_BLOCKED -> {

                    }

                    OsnEventType.CONTACT_PROFILE_CHANGED -> {

                        LiveEventBus
                            .get("osne_event_contact_profile_changed", WmDesoEvent::class.java)
                            .postDelay(holder, 0)

                    }

                    OsnEventType.NETWORK_CHANGED -> {
                        Logger.h("EventBus send event onEvent osne_event_network_changed")

                        // The refresh runs on IO and is awaited, so the network_changed post
                        // happens only after it returns, throws or is skipped; a thrown exception
                        // is logged and the post still goes out.
                        withContext(Dispatchers.IO) {
                            if (AppStatusManager.isProcessKilled()) { return@withContext }
                            try {
                                SettingRepository.fetchSystemNetStatusOnceBeforeLogin()
                                Logger.d("event internet ok?[${WmApp.isLoggedIn}], swam ok?[${WmApp.isPrivacyAccepted}]")
                            } catch (e: Exception) {
                                e.printStackTrace();Logger.f(e.message ?: "")
                            }
                        }

                        LiveEventBus
                            .get("osne_event_network_changed", WmDesoEvent::class.java)
                            .postDelay(holder, 0)

                    }

                    OsnEventType.LOGIN_PROGRESS -> {
                    }

                    OsnEventType.STAGE_START -> {

                    }

                    OsnEventType.STAGE_END -> {

                    }

                    OsnEventType.STAGE_PROGRESS -> {

                    }

                    OsnEventType.FINISH -> {

                    }

                    // Both new-version events pass their params to the same checkVersion call.
                    OsnEventType.NEW_VERSION -> {
                        VersionHelper.checkVersion(holder?.params)
                    }

                    OsnEventType.NEW_VERSION_CHECK_FINISHED -> {
                        VersionHelper.checkVersion(holder?.params)
                    }

                    OsnEventType.RECOVER_FROM_DORMANT -> {
                        // True only when params is present and hibernatable is exactly false;
                        // missing params or a null hibernatable gives false.
                        WmApp.isNightMode = holder?.params?.hibernatable == false

                        Logger.h("KeepAliveService file transferring[${WmApp.isNightMode}] params:${holder?.params}")
                    }

                    OsnEventType.CRITICAL_SWARM_UPDATE -> {
                        LiveEventBus
                            .get("event_critical_swarm_update", Boolean::class.java)
                            .postDelay(true, 0)
                    }

                    OsnEventType.CLOUD_UPLOAD_SUCCEED -> {
                        Logger.h("EventBus send event onEvent osne_event_cloud_upload_succeed")
                    }

                    OsnEventType.MESSAGE_PREPARING -> {
                        Logger.h("EventBus send event")
                        // The started state posts the full event on one key, while the ended state
                        // below posts only true on a different key.
                        LiveEventBus
                            .get("event_mlt_preparing", WmDesoEvent::class.java)
                            .postDelay(holder, 0)
                    }

                    OsnEventType.MESSAGE_PREPARED -> {
                        Logger.h("EventBus send event onEvent osne_event_message_prepared")
                        LiveEventBus
                            .get("event_mlt_preparing_end", Boolean::class.java)
                            .postDelay(true, 0)
                    }

                    OsnEventType.PREPARE_PROGRESS_NOTIFY -> {
                        Logger.h("EventBus send event onEvent osne_event_prepare_progress_notify $holder")
                        LiveEventBus
                            .get("event_hvs_preparing", WmDesoEvent::class.java)
                            .postDelay(holder, 0)
                    }

                }

            } catch (e: Exception) {
                // The outer catch covers dispatch and posting; an exception drops only this event,
                // and later events still arrive through their own launches.
                e.printStackTrace();Logger.f(e.message ?: "")
          }
        }

    }

}
