/*
 * Exposes settings, device, signing, blocklist, push and status operations as one singleton that
 * wraps the native bridge returned by NativeClassHolder.nativeClass(). Strings go to the bridge as
 * UTF-8 bytes, and returned byte arrays are checked with hasNonNullBytes, turned back into strings
 * and, where structured, parsed as JSON through the shared Moshi instance. Most entry points first
 * ask AppStatusManager whether the process or app is invalid and return an empty result if so.
 * Several methods also write shared state in WmApp and LoginRepository or post LiveEventBus
 * events, so callers observe changes there rather than only through return values.
 */
package com.jalberio.im.component.setting.model

import Peers.SocialViewType
import androidx.annotation.WorkerThread
import androidx.lifecycle.liveData
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.beepay.network.BeeReqParam
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.setting.data.DevicesItemData
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.setting.data.SystemBenchmarkData
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.universe.data.BlockUserListResponse
import com.jalberio.im.component.universe.data.BlockUserListResponseData
import com.jalberio.im.component.universe.data.BlockUserRequest
import com.jalberio.im.component.universe.data.BlockUserResponse
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.AppVersionUtil
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.generateUuid
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isCellOverride
import com.jalberio.im.component.utils.extension.isGooglePlay
import com.jalberio.im.component.utils.extension.isInternetReady
import com.jalberio.im.component.utils.extension.isLimitDataUsageEnabled
import com.jalberio.im.component.utils.extension.isMediaAvailableEnhancementEnabled
import com.jalberio.im.component.utils.extension.isMobileEnabled
import com.jalberio.im.component.utils.extension.isNetTimeSynced
import com.jalberio.im.component.utils.extension.isSuperNodeEnabled
import com.jalberio.im.component.utils.extension.isJalbeRioRelease
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.component.db.entity.UserEntity
import logging.Logger
import Peers.DeviceState
import Peers.FlagBits
import Peers.NativeClassHolder
import unnamed.LoginRepository
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

object SettingRepository {

    /**
     * One Moshi instance is shared by every method here; each method still builds its own adapter
     * per call.
     */
    val moshi: Moshi = Moshi.Builder().build()

    /**持续获取系统状态*/
    fun fetchSystemStatus(stoppedSystemStatus: Boolean = false) = liveData(Dispatchers.IO) {

        // Declared outside the loop, so if a later parse throws, the previous successful value is
        // emitted again instead of nothing.
        var data: SystemStatusData? = null

        while (true) {
            // The flag is fixed when the LiveData is created, so true makes the block return
            // before the first native read.
            if (stoppedSystemStatus) return@liveData

            try {

                // Returning ends the LiveData block; the androidx liveData builder does not rerun
                // a block that completed normally.
                if (AppStatusManager.isProcessInvalid()) return@liveData


                val bytes = NativeClassHolder.nativeClass().osnSysStatus()
                // Empty native output skips parsing and emission for this pass.
                if (!bytes.hasNonNullBytes()) continue

                val json = bytes.bytesToString()
                Logger.verbose("system status json:$json")

                //赋值给临时对象
                data = moshi.adapter(SystemStatusData::class.java).fromJson(json)

            } catch (e: Exception) {
                Logger.logThrowable(e)
            }

            // Nothing is emitted until the first successful parse, so observers never receive
            // null.
            if (data == null) continue

            //赋值给live data
            emit(data)

            // Emission happens at most once a second on the IO dispatcher while the LiveData is
            // active.
            delay(1000)
        }

    }

    /**系统net网络状态*/
    fun fetchSystemNetStatus(stoppedSystemStatus: Boolean = false) = liveData(Dispatchers.IO) {

        // Same polling scheme as fetchSystemStatus, but each successful parse also updates the
        // WmApp flags below.
        var data: SystemStatusData? = null

        while (true) {

            if (stoppedSystemStatus) return@liveData

            try {

                if (AppStatusManager.isProcessInvalid()) return@liveData


                val bytes = NativeClassHolder.nativeClass().osnSysStatus()
                if (!bytes.hasNonNullBytes()) continue

                val json = bytes.bytesToString()
                Logger.verbose("system net status json:$json")

                //赋值给临时对象
                data = moshi.adapter(SystemStatusData::class.java).fromJson(json)

                try {
                    Logger.verbose("system net status data:$data")

                    // Both flags are read from the parsed status; a null status sets both to
                    // false.
                    WmApp.isLoggedIn = data?.isInternetReady() ?: false

                    // The inner try keeps a flag-update failure from discarding the parsed value,
                    // so it is still emitted.
                    WmApp.isPrivacyAccepted = data?.isNetTimeSynced() ?: false
                } catch (e: Exception) {
                }

            } catch (e: Exception) {
            }

            // Unlike fetchSystemStatus, exceptions here are swallowed without logging.
            if (data == null) continue

            //赋值给live data
            emit(data)

            delay(1000)
        }

    }

    /**
     * Single synchronous read of the same status used by the polling loops, with the same WmApp
     * flag side effects.
     */
    fun fetchSystemNetStatusOnceBeforeLogin(): SystemStatusData? {

        if (AppStatusManager.isProcessInvalid()) return null

        var data: SystemStatusData? = null
        try {

            Logger.verbose("system net status internet get ready")

            val bytes = NativeClassHolder.nativeClass().osnSysStatus()

            Logger.verbose("system net status internet get finished")

            if (!bytes.hasNonNullBytes()) return null

            val json = bytes.bytesToString()
            Logger.verbose("system status internet ok json:[$json]")

            //赋值给临时对象
            data = moshi.adapter(SystemStatusData::class.java).fromJson(json)
            Logger.verbose("system status internet ok data:[$data]")

            WmApp.isLoggedIn = data?.isInternetReady() ?: false

            WmApp.isPrivacyAccepted = data?.isNetTimeSynced() ?: false

            // The parsed status is returned even if both flags were false.
            return data
        } catch (e: Exception) {
            Logger.logThrowable(e)
            // If parsing succeeded but a later step threw, the parsed value is still returned; if
            // parsing threw, this is null.
            return data
        }
    }

    fun fetchSystemStatusOnce(): SystemStatusData? {

        // This one-shot read checks isAppInvalid rather than isProcessInvalid and does not touch
        // WmApp flags.
        if (AppStatusManager.isAppInvalid()) return null

        var fromJson: SystemStatusData? = null
        try {

            val bytes = NativeClassHolder.nativeClass().osnSysStatus()
            if (!bytes.hasNonNullBytes()) return null

            val json = bytes.bytesToString()
            //赋值给临时对象
            fromJson = moshi.adapter(SystemStatusData::class.java).fromJson(json)
            Logger.verbose("system status internet ok json:[$json]")
            return fromJson
        } catch (e: Exception) {
            // Parse failures are swallowed and yield null.
            return fromJson
        }
    }

    fun fetchRemoteAppVersion(): RemoteAppVersion? {

        if (AppStatusManager.isProcessInvalid()) return null

        // The native call and the first parse are outside any try, so their exceptions reach the
        // caller.
        val bytes = NativeClassHolder.nativeClass().osnSysUpgradeStatus()
        if (!bytes.hasNonNullBytes()) return null

        val adapter = moshi.adapter(RemoteAppVersion::class.java)
        val json = bytes.bytesToString()
        Logger.debug("Version fetchRemoteAppVersion :$json")

        val remoteVersion = adapter.fromJson(json)

        // Outside developer mode the remote value is returned as is.
        if (!LoginRepository.developerMod) return remoteVersion


        try {
            val type = KvType.DEFAULT
            // type is always DEFAULT here, so defaultKv is the store read.
            val mmkv: MMKV = when (type) {
                KvType.DEFAULT -> defaultKv
                KvType.OPEN_GRAPH -> openGraphKv
            }
            val kv = mmkv.getString("version_test", "") as String

            Logger.verbose("kv cache getKV[version_test, $kv] type[$type]")

            // In developer mode a non-empty "version_test" JSON string in the store replaces the
            // remote version entirely.
            if (kv.isNotEmpty()) return adapter.fromJson(kv)

            return remoteVersion
        } catch (e: Exception) {
            // An unparseable "version_test" value is cleared, so the next call falls back to the
            // remote version, and this call returns null.
            putKv("version_test", "")
            return null
        }
    }

    /**
     * Emits each progress value read from the native bridge for as long as the LiveData stays
     * active.
     */
    fun fetchMigrateSyncProgress() = liveData(Dispatchers.IO) {
        while (true) {
            //数据迁移
            val progress = NativeClassHolder.nativeClass().osnMigrateGetProgress()
            Logger.debug("loop handleMigrateState osnMigrateGetProgress:$progress")
            emit(progress)
        }
    }

    fun fetchDevicesList(): List<DevicesItemData>? {

        if (AppStatusManager.isAppInvalid()) return null

        // The native call is outside the try, so its exceptions propagate; only decoding and
        // parsing failures are turned into null.
        val bytes = NativeClassHolder.nativeClass().osnDeviceRemoteLoginPupolate()
        try {
            if (bytes.hasNonNullBytes()) {
                val json = bytes.bytesToString()
                Logger.verbose("Devices list :$json")
                val type = Types.newParameterizedType(List::class.java, DevicesItemData::class.java)
                // Parsed as a JSON array of DevicesItemData via a parameterized List type.
                val result = moshi.adapter<List<DevicesItemData>>(type).fromJson(json)
                return result
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun fetchCurrentDevice() {
        // Stores an empty string in LoginRepository.deviceId when the list is null or no entry has
        // state CURRENT.
        val result = fetchDevicesList()?.find { it.state == DeviceState.CURRENT }?.deviceId.orEmpty()
        LoginRepository.deviceId = result
        Logger.debug("device id current: [${LoginRepository.deviceId}]")
    }

    fun deviceLoginState(deviceId: String): DevicesItemData? {
        if (deviceId.isEmpty())
            return null
        // Empty deviceId returns null without calling the bridge; parse failures are absorbed by
        // runCatching and also yield null.
        val bytes = NativeClassHolder.nativeClass().osnDeviceRemoteLoginState(deviceId.stringToUtf8Bytes())
        var result: DevicesItemData? = null
        runCatching {
            if (bytes.hasNonNullBytes()) {
                val adapter = moshi.adapter(DevicesItemData::class.java)
                val json = bytes.bytesToString()
                result = adapter.fromJson(json)
                Logger.debug("Devices login state :$json")
            }
        }
        return result
    }

    fun deviceArchive(deviceId: String): Boolean {
        if (deviceId.isEmpty())
            return false
        // Returns the bridge's boolean directly; an empty deviceId short-circuits to false.
        return NativeClassHolder.nativeClass().osnDeviceRemoteLoginArchive(deviceId.stringToUtf8Bytes())

    }

    fun deviceLoginOut(deviceId: String): Boolean {
        if (deviceId.isEmpty())
            return false
        // Same empty-id guard as deviceArchive, passing the id as UTF-8 bytes.
        return NativeClassHolder.nativeClass().osnDeviceRemoteLogout(deviceId.stringToUtf8Bytes())
    }

    fun userCancelDeviceLogout(password: String): Boolean {
        if (password.isEmpty())
            return false
        // Returns the passcode check result from the bridge; an empty password is rejected before
        // the call.
        return NativeClassHolder.nativeClass().osnUserVerifyPasscode(password.stringToUtf8Bytes())
    }

    fun fetchMnemonic(password: String): String? {
        if (password.isEmpty())
            return null
        // Null is returned for an empty password or when the bridge returns no bytes.
        val mms = NativeClassHolder.nativeClass().osnUserGetMnemonic(password.stringToUtf8Bytes())
        if (mms.hasNonNullBytes()) {
            Logger.verbose("Mnemonic fetch")
            return mms.bytesToString()
        }

        return null
    }

    fun fetchSystemCurrentTime() = liveData(Dispatchers.IO) {
        while (true) {
            // Polls the bridge clock once a second while observed; getSystemCurrentTime is the
            // one-shot equivalent.
            val time = NativeClassHolder.nativeClass().osnSysTime()
            emit(time)
            delay(1000)
        }
    }

    fun handleThemeDeso(isSetToDark: Boolean) {
        // No-op while the app is invalid.
        if (AppStatusManager.isAppInvalid()) return
        //identicon 背景色：深色 78，浅色 246
        NativeClassHolder.nativeClass().osnMediaSetIdenticonBackground(if (isSetToDark) 0b01001110 else 0b11110110)
    }

    fun handleBackgroundTime() {
        // Elapsed time since LoginRepository.timeStartInBackground, in milliseconds.
        val intervalTime = System.currentTimeMillis() - LoginRepository.timeStartInBackground

        Logger.debug("master mode to background internal time(seconds):" + intervalTime / 1000)
        //在背景超過 5 分鐘時關閉 master mode
        if (intervalTime > 300000L) {

            // toggleMasterMode flips the flag, so calling it only when the flag is set turns
            // master mode off; for example, 301000 ms in the background with the flag set gives
            // 301000 > 300000, so it is turned off, while 299000 ms leaves it alone.
            if (WmApp.isNightModeSet) toggleMasterMode()

        }
    }

    fun handleTheme() {
        // Applies whatever theme value LoginRepository currently holds.
        ThemeUtils.applyTheme(LoginRepository.theme)
    }

    suspend fun fetchFcmToken(): String? = suspendCancellableCoroutine { cont ->
        Logger.debug("fetching fcm start token...")
        // initializeApp runs on every call, before the token request.
        FirebaseApp.initializeApp(WmApp.appContext)

        FirebaseMessaging.getInstance()
            .getToken()
            .addOnCompleteListener { task ->
                try {
                    // task.result throws when the task failed, which falls through to cancel;
                    // resuming only while active avoids resuming a coroutine already cancelled by
                    // a timeout.
                    if (cont.isActive) cont.resume(task.result)
                } catch (e: Throwable) {
                    // Cancelling makes the awaiting caller receive a CancellationException instead
                    // of a token.
                    cont.cancel()
                }
            }
    }

    fun safeFetchFcmToken(scope: CoroutineScope): Job = scope.launch(Dispatchers.IO) {

        // Returns without posting any token event if the process is killed.
        if (AppStatusManager.isProcessKilled()) return@launch

        try {
            var fcm: String? = null
            try {
                // 15000 ms limit; TimeoutCancellationException is caught first because it is also
                // an Exception, and any other failure, including the cancel from fetchFcmToken,
                // lands in the second catch, leaving fcm null.
                fcm = withTimeout(15000) { fetchFcmToken() }
            } catch (e: TimeoutCancellationException) {
                Logger.debug("fetching fcm token fetch timeout")
            } catch (e: Exception) {
                Logger.debug("fetching fcm token fetch failed: " + e.message)
            }

            // Both branches post to "event_fcm_token", so subscribers always receive either the
            // FCM token or the fallback UUID.
            if (!fcm.isNullOrEmpty()) {

                LoginRepository.fcmToken = fcm

                LiveEventBus
                    .get("event_fcm_token", String::class.java)
                    .postDelay(fcm, 0)


                Logger.debug("fetching fcm token success: $fcm")
            } else {

                // 没有 fcm token 时使用只生成一次的 uuid
                if (LoginRepository.uuidToken.isEmpty()) {
                    // The UUID is generated only while uuidToken is empty, so later failures reuse
                    // the same value.
                    LoginRepository.uuidToken = generateUuid()
                }

                Logger.debug("fetching fcm token fetch failed we use cus-uuid: " + LoginRepository.uuidToken)

                LiveEventBus
                    .get("event_fcm_token", String::class.java)
                    .postDelay(LoginRepository.uuidToken, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
        }
    }

    /**
     * Returns null for empty input or any parse failure, logging the exception.
     */
    suspend fun parseDesoEvent(bytes: ByteArray?): WmDesoEvent? {
        try {
            if (bytes.hasNonNullBytes()) {
                Logger.debug("Application Event:${bytes.bytesToString()}")
                return moshi.adapter(WmDesoEvent::class.java).fromJson(bytes.bytesToString())
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return null
    }

    /**设置推送配置*/
    fun setPushConfig(fast: Boolean?) {

        if (AppStatusManager.isProcessInvalid()) return

        // A null argument falls back to the stored preference: fast mode unless
        // pushModeSettingSlowMode is set.
        val isEnableFCM = fast ?: !LoginRepository.pushModeSettingSlowMode

        // The first flag is always true; the third is true only when isGooglePlay() is false.
        val result = NativeClassHolder.nativeClass().osnDeviceSetPushConfig(
            true,
            isEnableFCM,
            isGooglePlay().not()
        )

        Logger.debug("init time : push config enable receive:[${isEnableFCM}], result[$result]")

        Logger.debug("init time : google play[${isGooglePlay()}], jalberio release[${isJalbeRioRelease()}]")

    }

    fun setClientVersion() {
        // A null or empty version name falls back to "1.0.0" before being sent to the bridge.
        val versionText = AppVersionUtil.getVersionName(WmApp.appContext).takeIf { !it.isNullOrEmpty() }
            ?: "1.0.0"
        Logger.debug("set client version to deso[$versionText]")

        NativeClassHolder.nativeClass().osnSetClientVersion(versionText.stringToUtf8Bytes())
    }

    /**主动设置网络状态*/
    fun setNetworkState(isCellNetwork: Boolean) {

        if (AppStatusManager.isAppInvalid()) return

        // Media Availability Enhancement
        val ae = isMediaAvailableEnhancementEnabled

        // Limit Data Usage
        val ldu = isLimitDataUsageEnabled

        // Large File Sharing
        val lfs = isSuperNodeEnabled

        // These WmApp fields are updated before the netDebug check, so they change even when the
        // bridge is not told.
        WmApp.isActivityVisible = ae

        WmApp.isPermissionPending = lfs

        // In network debug mode the bridge call is skipped entirely.
        if (LoginRepository.netDebug) {
            Logger.debug("network debug: is dev mod, just return")
            return
        }

        // Either the mobile setting or the caller's flag marks the connection as cellular.
        val finalIsCell = isMobileEnabled || isCellNetwork

        // With isCellOverride() true only the caller's flag counts; for example, isMobileEnabled
        // true and isCellNetwork false gives true without override and false with it.
        val resultIsCell = if (!isCellOverride()) finalIsCell else isCellNetwork

        Logger.debug("network debug: aeEnable[$ae], lfsEnable[$lfs] lduEnable[$ldu], isCell[$resultIsCell], ")

        try {
            // Any bridge failure is swallowed, so the caller gets no signal that the state was not
            // applied.
            NativeClassHolder.nativeClass().osnSetNetworkState(
                resultIsCell,
                ae,
                ldu,
                lfs
            )
        } catch (e: Throwable) {
        }

    }

    fun generateBpScanLoginSig(message: BeeReqParam): String {
        // The request is serialized to JSON and that JSON text is what gets signed.
        val json = moshi.adapter(BeeReqParam::class.java).toJson(message)

        // An empty serialization returns "" without calling the bridge.
        if (json.isNullOrEmpty()) return ""

        val sig = NativeClassHolder.nativeClass().osnUserSignature(json.stringToUtf8Bytes())
        // The signature is returned without a prefix, unlike generateBpSig.
        val sigHex = sig?.bytesToString()
        return sigHex ?: ""
    }

    // 签名结果加上 0x 前缀
    fun generateBpSig(raw: String): String {

        if (AppStatusManager.isAppInvalid()) return ""

        if (raw.isEmpty()) return ""

        val sig = NativeClassHolder.nativeClass().osnUserSignature(raw.stringToUtf8Bytes())
        val sigHex = (sig?.bytesToString()).orEmpty()

        if (sigHex.isEmpty()) return ""

        // Only a non-empty signature gets the prefix; every failure path returns "".
        return "0x$sigHex"
    }

    fun isContactBindToNormalMode(peerId: Int): Boolean {
        // Negative peer ids are reported as bound without asking the bridge.
        if (peerId < 0) return true
        return NativeClassHolder.nativeClass().osnSocialViewHas(SocialViewType.NORMAL, peerId)
    }

    fun bindToNormalMode(peerId: Int) {
        NativeClassHolder.nativeClass().osnSocialViewBind(SocialViewType.NORMAL, peerId)
    }

    fun unbindToNormalMode(peerId: Int) {
        NativeClassHolder.nativeClass().osnSocialViewUnbind(SocialViewType.NORMAL, peerId)
    }

    /**
     * Exceptions from the bridge are reported as false, the same as a failed flag write.
     */
    fun setConversationMute(peerId: Int, mute: Boolean) = try {
        NativeClassHolder.nativeClass().osnContactSetFlag(peerId, FlagBits.MUTE, mute)
    } catch (e: Exception) {
        false
    }

    /**
     * A failed read reports the conversation as not muted.
     */
    fun getConversationMute(peerId: Int) = try {
        NativeClassHolder.nativeClass().osnContactGetFlag(peerId, FlagBits.MUTE)
    } catch (e: Exception) {
        false
    }

    /**
     * Failures return null, indistinguishable from missing data.
     */
    fun contactGetData(peerId: Int, key: Int): ByteArray? = try {
        NativeClassHolder.nativeClass().osnContactGetData(peerId, key)
    } catch (e: Exception) {
        null
    }

    /**
     * Failures return false.
     */
    fun contactSetData(peerId: Int, key: Int, data: ByteArray): Boolean = try {
        NativeClassHolder.nativeClass().osnContactSetData(peerId, key, data)
    } catch (e: Exception) {
        false
    }

    fun setSomeoneBlocked(
        peerId: Int? = null,
        greeting: String? = null,
        uid: String? = null,
        openAddress: String? = null,
        link: String? = null,
        block: Boolean,
    ): Boolean {
        if (AppStatusManager.isAppInvalid()) return false

        // With peerId null or negative, at least one of uid, link, openAddress or greeting must be
        // non-empty, otherwise the call returns false without contacting the bridge.
        if (peerId ?: -1 < 0) {
            if (uid.isNullOrEmpty())
                if (link.isNullOrEmpty())
                    if (openAddress.isNullOrEmpty())
                        if (greeting.isNullOrEmpty())
                            return false
        }

        val blockRequest = moshi.adapter(BlockUserRequest::class.java)
        val blockResponse = moshi.adapter(BlockUserResponse::class.java)

        return try {

            // peerId is sent only when above 0, and uid fills both addr and address only when
            // greeting is empty, so a greeting takes precedence over uid.
            val json = blockRequest.toJson(
                BlockUserRequest(
                    if (block) {
                        "block"
                    } else {
                        "unblock"
                    },
                    id = if (peerId != null && peerId > 0) peerId else null,
                    addr = if (!uid.isNullOrEmpty() && greeting.isNullOrEmpty()) uid else null,
                    address = if (!uid.isNullOrEmpty() && greeting.isNullOrEmpty()) uid else null,
                    openAddress = if (!openAddress.isNullOrEmpty()) openAddress else null,
                    link = if (!link.isNullOrEmpty()) link else null,
                    greeting = if (!greeting.isNullOrEmpty()) greeting else null,
                )
            )
            // The request and response both travel as JSON through osnBlocklistControl.
            val responseResult = NativeClassHolder.nativeClass().osnBlocklistControl(json.stringToUtf8Bytes())
                .bytesToString()

            // An empty reply is treated as failure.
            if (responseResult.isEmpty()) return false

            val blockUserResponse = blockResponse.fromJson(responseResult)

            // Success is read from data.success; a missing response, data or flag counts as false.
            val blockUserResponseResult = blockUserResponse?.data?.success ?: false

            // The log block lists only the identifiers that were supplied, plus any error the
            // reply carried.
            val builder = StringBuilder("\n--------------------block----------------------------\n")
            builder.append("wanna ${if (block) "block" else "unblock"} result[$blockUserResponseResult]")
            builder.append('\n')
            if (peerId != null && peerId > 0) {
                builder.append("id: [$peerId]")
                builder.append('\n')
            }
            if (!greeting.isNullOrEmpty()) {
                builder.append("greeting: [$greeting]")
                builder.append('\n')
            }
            if (!link.isNullOrEmpty()) {
                builder.append("link: [$link]")
                builder.append('\n')
            }
            if (!uid.isNullOrEmpty()) {
                builder.append("uid address: [$uid]")
                builder.append('\n')
            }
            blockUserResponse?.error?.code?.let {
                builder.append("error code[${it.toInt()}]")
                builder.append('\n')
            }
            // This appends the whole error object, whereas the list methods append error.message.
            blockUserResponse?.error?.let {
                builder.append("error msg[$it]")
                builder.append('\n')
            }
            Logger.debug(builder.append("--------------------block----------------------------\n\n").toString())

            blockUserResponseResult

        } catch (e: Throwable) {
            false
        }
    }

    fun isSomeoneBlocked(
        peerId: Int? = null,
        greeting: String? = null,
        uid: String? = null,
        link: String? = null,
    ): Boolean {
        if (AppStatusManager.isAppInvalid()) return false

        // Unlike setSomeoneBlocked, only uid or link can stand in for a missing peerId; a greeting
        // alone returns false here.
        if (peerId ?: -1 < 0) {
            if (uid.isNullOrEmpty())
                if (link.isNullOrEmpty())
                    return false
        }

        // Any non-null entry from the list query means the target is on the blocklist.
        val result = fetchBlockSomeone(peerId, greeting, uid, link)

        return result != null//为空时，不是block列表的数据;不为空是block列表的数据
    }

    private fun fetchBlockSomeone(
        peerId: Int?,
        greeting: String?,
        uid: String?,
        link: String?,
    ): BlockUserListResponseData? {
        val blockRequest = moshi.adapter(BlockUserRequest::class.java)
        val blockResponse = moshi.adapter(BlockUserListResponse::class.java)

        // Uses the same field rules as setSomeoneBlocked with action "list" and no openAddress.
        val request = BlockUserRequest(
            "list",
            id = if (peerId != null && peerId > 0) peerId else null,
            addr = if (!uid.isNullOrEmpty() && greeting.isNullOrEmpty()) uid else null,
            address = if (!uid.isNullOrEmpty() && greeting.isNullOrEmpty()) uid else null,
            link = if (!link.isNullOrEmpty()) link else null,
            greeting = if (!greeting.isNullOrEmpty()) greeting else null,
        )

        return try {
            val json = blockRequest.toJson(request)
            val responseResult = NativeClassHolder.nativeClass().osnBlocklistControl(json.stringToUtf8Bytes())
                .bytesToString()

            // An empty reply means no match.
            if (responseResult.isEmpty()) return null

            val blockUserResponse = blockResponse.fromJson(responseResult)

            // Only the first returned entry is used; an empty data list yields null.
            val result = blockUserResponse?.data?.firstOrNull()//block data response

            val builder = StringBuilder("\n--------------------block list someone----------------------------\n")
            if (peerId != null && peerId > 0) {
                builder.append("id: [$peerId]")
                builder.append('\n')
            }
            if (!greeting.isNullOrEmpty()) {
                builder.append("greeting: [$greeting]")
                builder.append('\n')
            }
            if (!link.isNullOrEmpty()) {
                builder.append("link: [$link]")
                builder.append('\n')
            }
            if (!uid.isNullOrEmpty()) {
                builder.append("uid address: [$uid]")
                builder.append('\n')
            }
            result?.address?.takeIf { it.isNotEmpty() }?.let {
                builder.append("result address: [$it]")
                builder.append('\n')
            }
            result?.openAddress?.takeIf { it.isNotEmpty() }?.let {
                builder.append("result open address: [$it]")
                builder.append('\n')
            }
            blockUserResponse?.error?.code?.let {
                builder.append("error code[${it.toInt()}]")
                builder.append('\n')
            }
            blockUserResponse?.error?.message?.let {
                builder.append("error msg[$it]")
                builder.append('\n')
            }
            builder.append("--------------------block list someone----------------------------\n\n")
            Logger.debug(builder.toString())

            result
        } catch (e: Exception) {
            // Parse or bridge exceptions yield null, which isSomeoneBlocked reports as not
            // blocked.
            null
        }
    }

    fun fetchBlockList(): List<BlockUserListResponseData> {
        if (AppStatusManager.isAppInvalid()) return emptyList()

        val blockRequest = moshi.adapter(BlockUserRequest::class.java)
        val blockResponse = moshi.adapter(BlockUserListResponse::class.java)

        // A "list" request with no identifiers asks for the whole blocklist.
        val request = BlockUserRequest(
            "list",
        )

        return try {
            val json = blockRequest.toJson(request)
            val responseResult = NativeClassHolder.nativeClass().osnBlocklistControl(json.stringToUtf8Bytes())
                .bytesToString()

            if (responseResult.isEmpty()) return emptyList()

            val blockUserResponse = blockResponse.fromJson(responseResult)

            // data may be null when the reply has no list.
            val result = blockUserResponse?.data//block data response

            val builder = StringBuilder("\n--------------------block list----------------------------\n")
            builder.append("block list size [${result?.size}]")
            builder.append('\n')
            blockUserResponse?.error?.code?.let {
                builder.append("error code[${it.toInt()}]")
                builder.append('\n')
            }
            blockUserResponse?.error?.message?.let {
                builder.append("error msg[$it]")
                builder.append('\n')
            }
            builder.append("--------------------block list----------------------------\n\n")
            Logger.debug(builder.toString())

            // Every failure path, including invalid app state, an empty reply or a parse error,
            // returns an empty list rather than null.
            result ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun fetchSystemBenchMark(multicore: Boolean): SystemBenchmarkData? {
        val m = System.currentTimeMillis()
        // The elapsed time logged below covers only this native call and the parse.
        val bytes = NativeClassHolder.nativeClass().osnSysBenchmark(multicore)
        val data = if (bytes.hasNonNullBytes()) moshi.adapter(SystemBenchmarkData::class.java).fromJson(bytes.bytesToString()) else null

        // The raw bytes are logged even when they were empty and data is null.
        Logger.verbose("benchmark time consuming [${System.currentTimeMillis() - m} ms], benchmark:[${bytes.bytesToString()}]")
        return data
    }

    fun formatBenchmark(number: Long?): String {
        if (number == null) return "- -"
        // A null input returns the "- -" placeholder without calling the bridge.
        val str = NativeClassHolder.nativeClass().osnSysFormatLargeNumber(number)

        // Trailing whitespace is trimmed before "ops" is appended, so the suffix follows the
        // formatted number directly; empty output also gives "- -".
        return if (str.hasNonNullBytes()) (str.bytesToString()).trimEnd() + "ops" else "- -"
    }

    val systemCurrentTime: Long
        /**
         * JvmName lets Java callers reach this getter as systemCurrentTime().
         */
        @JvmName("systemCurrentTime") get() = getSystemCurrentTime()

    fun getSystemCurrentTime(): Long {
        // While the app is invalid the device clock in milliseconds is used instead of the bridge
        // clock.
        if (AppStatusManager.isAppInvalid()) return System.currentTimeMillis()
        return NativeClassHolder.nativeClass().osnSysTime()
    }

    fun fetchSystemDesoVersion(): String? {
        val bytes = NativeClassHolder.nativeClass().osnVersion()
        // Null when the bridge returns no bytes; otherwise the raw string is returned unparsed.
        if (!bytes.hasNonNullBytes()) return null
        return bytes.bytesToString()
    }

    fun fetchDiagnosis(): String? {
        var diagnosis: String? = null
        // Bridge exceptions are swallowed and yield null.
        try {
            val bytes = NativeClassHolder.nativeClass().osnSysDiagnosis()
            if (bytes.hasNonNullBytes()) diagnosis = bytes.bytesToString()
        } catch (e: Exception) {
        }
        return diagnosis
    }

    fun mneAutoComplete(prefix: String): List<String>? {
        // An empty prefix returns null without calling the bridge.
        if (prefix.isEmpty()) return null
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter = moshi.adapter<List<String>>(type)
        val json = NativeClassHolder.nativeClass().osnSysMnemonicAutoComplete(prefix.stringToUtf8Bytes())
        // The reply is parsed as a JSON string array; parse exceptions are not caught and reach
        // the caller.
        if (json.hasNonNullBytes()) return adapter.fromJson(json.bytesToString())
        return null
    }

    /**
     * One-shot status read with no WmApp side effects; any Throwable while parsing yields null.
     */
    fun getSystemStatus(): SystemStatusData? {

        val processInvalid = AppStatusManager.isProcessInvalid()

        if (processInvalid) return null

        val bytes = NativeClassHolder.nativeClass().osnSysStatus()

        if (!bytes.hasNonNullBytes()) return null

        val json = bytes.bytesToString()
        Logger.verbose("system status json:$json")

        return try {
            moshi.adapter(SystemStatusData::class.java).fromJson(json)
        } catch (e: Throwable) {
            null
        }
    }

    /**切换 master mode*/
    fun toggleMasterMode() {

        //主动反选
        WmApp.isNightModeSet = !WmApp.isNightModeSet
        // The flag has already been flipped, so this logs the new state.
        Logger.debug("master mode is open?: ${WmApp.isNightModeSet}")
        // The bridge receives the new value after the WmApp flag has changed.
        NativeClassHolder.nativeClass().osnSocialViewMastermode(WmApp.isNightModeSet)

        // Subscribers to "event_toggle_master_mode" receive the new state.
        LiveEventBus.get("event_toggle_master_mode", Boolean::class.java).postDelay(WmApp.isNightModeSet, 0)
    }

    /**
     * JvmName gives Java callers a currentUserEntityInDb() getter backed by the lookup below.
     */
    val currentUserEntityInDb: UserEntity?
        @JvmName("currentUserEntityInDb") get() = getCurrentUserEntityInDb()

    fun getCurrentUserEntityInDb(): UserEntity? {
        // The lookup key is the logged-in uid from LoginRepository, not a parameter.
        val uid = LoginRepository.uid
        try {
            if (uid.isNotEmpty()) {
                val userEntity = JalbeRioDb.getDatabase().userDao().findUserByUID(uid)
                Logger.verbose("JalbeRioDb findUserByUID uid[$uid], UserEntity:$userEntity")
                return userEntity
            }
        } catch (e: Exception) {
        }
        // Reached when uid is empty or the database call threw.
        return null
    }

    @WorkerThread
    fun insertUserEntityIfNotExists(uid: String) {
        // An empty uid is ignored.
        if (uid.isEmpty()) return
        // Existence is checked with getCurrentUserEntityInDb, which looks up LoginRepository.uid
        // rather than the uid parameter.
        val userEntity = getCurrentUserEntityInDb()
        Logger.verbose("JalbeRioDb insertUserEntityIfNotExists uid[${uid}] exists[${userEntity != null}]")
        // Inserts only when no row was found for the current uid.
        if (userEntity == null) insertUserEntityToDb(uid)
    }

    fun insertUserEntityToDb(uid: String) {
        // An empty uid is ignored, so no row with an empty uid is inserted here.
        if (uid.isNotEmpty()) {
            JalbeRioDb.getDatabase().userDao().insert(UserEntity(uid))
            Logger.verbose("JalbeRioDb insert UserEntity uid[$uid]")
        }
    }

    fun updateUserEntityToDb(userEntity: UserEntity?) {
        // Null input is ignored.
        if (userEntity == null) return

        when {
            // Updates only when the entity carries a non-empty uid; otherwise nothing happens.
            userEntity.uid.isNotEmpty() -> {
                JalbeRioDb.getDatabase().userDao().update(userEntity)
                Logger.verbose("JalbeRioDb updateUserEntityToDb uid[${userEntity.uid}], $userEntity")
            }
        }
    }

}
