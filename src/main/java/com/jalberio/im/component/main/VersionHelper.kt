/*
 * Checks for an app update and turns the remote update status into bus events. checkVersion runs
 * on the IO dispatcher of the application scope, gets the version either by fetching it or from
 * pushed event params, and hands it to handleVersion. handleVersion resets the update-checked flag
 * and posts the version under one of three event keys chosen by status. checkForceUpdate fetches
 * on the caller's thread and dispatches only when the status is enforced. shouldSkipVersion is a
 * separate filter on event types.
 */
package com.jalberio.im.component.main

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.notification.data.WmDesoEventParams
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import Peers.OsnEventType
import Peers.UpdateStatus

object VersionHelper {
    /**
     * With null params the version is fetched from the repository; otherwise it is built from the
     * pushed params, and a missing status there becomes -1.
     */
    fun checkVersion(params: WmDesoEventParams? = null) {
        WmApp.appScope.launch(Dispatchers.IO) {
            // Once the process is reported killed, nothing is fetched or posted.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val remoteAppVersion: RemoteAppVersion? = when (params) {
                    null -> SettingRepository.fetchRemoteAppVersion()
                    else -> RemoteAppVersion(params.status ?: -1, params.lastestVersion, params.releaseInfo)
                }

                handleVersion(remoteAppVersion)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }

    /**
     * A null version does nothing. A non-null one always resets isUpdateChecked, but an event is
     * posted only when lastestVersion is present and the status is enforced, major or minor.
     */
    private fun handleVersion(version: RemoteAppVersion?) {
        version?.let {
            WmApp.isUpdateChecked = false
            it.lastestVersion?.let {
                val status: Int = version.status
                if (UpdateStatus.ENFORCED == status) {
                    Logger.d("version check [enforced update] remoteVersion[$version]")
                    LiveEventBus.get("event_critical_update", RemoteAppVersion::class.java).postDelay(version, 0)
                } else if (UpdateStatus.MAJOR == status) {
                    Logger.d("version check [major update] remoteVersion[$version]")
                    LiveEventBus.get("event_major_update", RemoteAppVersion::class.java).postDelay(version, 0)
                } else if (UpdateStatus.MINOR == status) {
                    Logger.d("version check [minor update] remoteVersion[$version]")
                    LiveEventBus.get("event_minor_update", RemoteAppVersion::class.java).postDelay(version, 0)
                } else if (UpdateStatus.ERROR == status) {
                    Logger.d("version check [error update] remoteVersion[$version]")
                } else {
                    Logger.d("version check [none update] remoteVersion[$version]")
                }
            }
        }
    }

    /**
     * May throw IOException from the fetch. Returns true only for an enforced status, and only
     * then routes the version through handleVersion.
     */
    @Throws(IOException::class)
    fun checkForceUpdate(): Boolean {
        val remoteAppVersion: RemoteAppVersion? = SettingRepository.fetchRemoteAppVersion()
        remoteAppVersion?.run {
            val forceUpdate:Boolean = status == UpdateStatus.ENFORCED
            Logger.d("version check forceUpdate?[$forceUpdate] remoteVersion[$remoteAppVersion]")

            if (forceUpdate) {
                handleVersion(remoteAppVersion)
            }
            return forceUpdate
        }

        // A null fetch result counts as no forced update.
        return false
    }

    /**
     * return true if skipped.
     */
    fun shouldSkipVersion(eventType: Int?): Boolean {
        // Null event types are always skipped. The two debug-only types are skipped only on
        // non-debug builds, and all other types pass.
        return when {
            eventType == null                                -> true
            (eventType == OsnEventType.DEBUG_ONLY_EVENT || eventType == OsnEventType.DEBUG_ONLY_EVENT_ALT) && !WmApp.isDebugBuild -> true
            else                                         -> false
        }
    }
}
