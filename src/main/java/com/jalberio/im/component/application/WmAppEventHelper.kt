/*
 * Turns JSON event bytes from the native layer into in-app notifications. Each event is parsed on
 * the IO dispatcher, then switched on the Main dispatcher by its id, and either reposted on a
 * LiveEventBus key or turned into a version check. Construction also registers a permanent
 * observer that sends the stored FCM token to the native layer. The shared state read or written
 * here is LoginRepository.fcmToken and the WmApp.internetOk and swarmOk flags.
 */
package com.jalberio.im.component.application

import Peers.OsnEventType
import com.squareup.moshi.JsonAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.main.VersionHelper
import com.jalberio.im.component.notification.data.WmEvent
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.utils.extension.toUtf8String
import Peers.NativeClassHolder
import com.jalberio.sdk.deso.OsnEventReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import unnamed.LoginRepository

class WmAppEventHelper : OsnEventReceiver {
    init {
        // Upload the push token to the native layer whenever a new FCM token arrives
        LiveEventBus.get("event_fcm_token").observeForever {
            // The upload runs on IO so the native call stays off the main thread.
            WmApp.appScope.launch(Dispatchers.IO) {
                // An empty token is skipped, so nothing is uploaded until a non-empty one is
                // stored.
                if (LoginRepository.fcmToken.isEmpty()) return@launch
                val success =
                    NativeClassHolder.instance.osnDeviceSetPushIdentifier(LoginRepository.fcmToken.toUtf8ByteArray())
                Timber.d("fetching fcm finished and ready to upload success:[$success], token[${LoginRepository.fcmToken}]")
            }
        }
    }

    override fun onEvent(jsonBytes: ByteArray) {
        WmApp.appScope.launch {
            // This stays null when the bytes fail bytesValid or the adapter returns null, and then
            // the Main block does nothing.
            var data: WmEvent? = null
            // withContext suspends until parsing finishes, so data is assigned before the Main
            // block reads it.
            withContext(Dispatchers.IO) {
                if (jsonBytes.bytesValid()) {
                    Timber.d("Application Event:${jsonBytes.toUtf8String()}")
                    val adapter: JsonAdapter<WmEvent> =
                        SettingRepository.moshi.adapter(WmEvent::class.java)
                    data = adapter.fromJson(jsonBytes.toUtf8String())
                }
            }
            withContext(Dispatchers.Main) {
                data?.let {
                    val eventId = it.eventId
                    // An event with a null payload is dropped whatever its id, even for ids whose
                    // branch posts only true.
                    if (it.event == null) return@withContext
                    // Ids without a branch below are ignored.
                    when (eventId) {
                        OsnEventType.MY_DEVICE_REMOTE_LOGOUT -> {
                            Timber.d("EventBus send event onEvent osne_event_my_device_remote_logout")
                            // A delay of 0 posts the value right away rather than after a wait.
                            LiveEventBus.get(
                                "osne_event_my_device_remote_logout",
                                Boolean::class.javaObjectType
                            )
                                .postDelay(true, 0)
                        }
                        OsnEventType.MY_DEVICE_STATE_CHANGED -> {
                            Timber.d("EventBus send event onEvent osne_event_my_device_state_changed")
                            LiveEventBus.get(
                                "event_my_device_state_changed",
                                Boolean::class.javaObjectType
                            )
                                .postDelay(true, 0)
                        }
                        OsnEventType.CONTACT_PROFILE_CHANGED -> {
                            LiveEventBus.get(
                                "osne_event_contact_profile_changed", WmEvent::class.java
                            )
                                .postDelay(it, 0)
                        }
                        OsnEventType.NETWORK_CHANGED -> {
                            Timber.d("EventBus send event onEvent osne_event_network_changed")
                            // This refresh runs in its own coroutine, so the bus post below can go
                            // out before internetOk and swarmOk change, and subscribers may read
                            // the old flags.
                            WmApp.appScope.launch {
                                withContext(Dispatchers.IO) {
                                    val startupToken = SettingRepository.fetchSystemStatusOnceBeforeLogin()
                                    // A null status result sets both flags to false.
                                    WmApp.internetOk = startupToken?.internetOk ?: false
                                    WmApp.swarmOk = startupToken?.swarmOk ?: false
                                    Timber.d("event internet ok?[${WmApp.internetOk}], swam ok?[${WmApp.swarmOk}]")
                                }
                            }
                            LiveEventBus.get(
                                "osne_event_network_changed", WmEvent::class.java
                            )
                                .postDelay(it, 0)
                        }
                        // NEW_VERSION and CRITICAL_SWARM_UPDATE lead to the same version check.
                        OsnEventType.NEW_VERSION -> {
                            VersionHelper.checkVersion()
                        }
                        OsnEventType.CRITICAL_SWARM_UPDATE -> {
                            VersionHelper.checkVersion()
                        }
                        OsnEventType.MESSAGE_PREPARING -> {
                            Timber.d("EventBus send event onEvent osne_event_message_preparing")
                            LiveEventBus.get(
                                "event_mlt_preparing", WmEvent::class.java
                            )
                                .postDelay(it, 0)
                        }
                        OsnEventType.MESSAGE_PREPARED -> {
                            Timber.d("EventBus send event onEvent osne_event_message_prepared")
                            // Unlike MESSAGE_PREPARING, which forwards the whole event, this
                            // branch posts only true on its own key.
                            LiveEventBus.get(
                                "event_mlt_preparing_end", Boolean::class.javaObjectType
                            )
                                .postDelay(true, 0)
                        }
                    }
                }
            }
        }
    }
}
