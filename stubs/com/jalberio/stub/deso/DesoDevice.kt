// Stand-in for the native deso-lib core: this device's settings and the other devices of the logged-in account.
package com.jalberio.stub.deso

import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject

class DesoDevice(private val e: DesoEngine) {

    fun osnSetClientVersion(ver: ByteArray): Boolean = synchronized(e) {
        e.clientVersion = utf8(ver)
        e.save()
        true
    }

    fun osnDeviceSetLocale(locale: Int) = synchronized(e) { e.locale = locale; e.save() }

    fun osnDeviceGetLocale(): Int = e.locale

    fun osnDeviceSetTimezone(tz: Int) = synchronized(e) { e.timezone = tz; e.save() }

    fun osnDeviceGetTimezone(): Int = e.timezone

    fun osnDeviceEnableContinuousNotification(enable: Boolean) = synchronized(e) {
        e.continuousNotification = enable
        e.save()
    }

    fun osnDeviceSetPushIdentifier(id: ByteArray): Boolean = synchronized(e) {
        e.pushIdentifier = utf8(id)
        e.save()
        e.pushIdentifier.isNotEmpty()
    }

    fun osnDeviceSetPushConfig(send: Boolean, recv: Boolean, debug: Boolean): Boolean = synchronized(e) {
        e.pushSend = send
        e.pushRecv = recv
        e.pushDebug = debug
        e.save()
        true
    }

    private fun myUid(): String? = synchronized(e) { e.activeUser()?.uid }

    /** The other devices that hold the account and have it logged in. */
    fun osnDeviceRemoteOnlieCount(): Int {
        val uid = myUid() ?: return 0
        return DesoSwarm.devicesOf(uid).count { it !== e && stateOf(it, uid) == DesoCodes.DEVICE_ONLINE }
    }

    private fun stateOf(other: DesoEngine, uid: String): Int = synchronized(other) {
        when {
            other === e -> DesoCodes.DEVICE_CURRENT
            other.remoteLogoutRequested -> DesoCodes.DEVICE_LOGOUT_REQUESTED
            other.activeUser()?.uid == uid -> DesoCodes.DEVICE_ONLINE
            else -> DesoCodes.DEVICE_OFFLINE
        }
    }

    private fun itemOf(other: DesoEngine, uid: String): JSONObject {
        val state = stateOf(other, uid)
        val user = synchronized(other) { other.users.firstOrNull { it.uid == uid } }
        val version = other.clientVersion.split('.').map { it.toIntOrNull() ?: 0 }
        return JSONObject()
            .put("device_id", other.deviceId)
            .put("state", state)
            .put("last_seen", System.currentTimeMillis())
            .put("last_login", user?.created ?: 0L)
            .put("major_version", version.getOrElse(0) { 0 })
            .put("minor_version", version.getOrElse(1) { 0 })
            .put("build_num", version.getOrElse(2) { 0 })
            .put("location", 0)
            .put("local", other.locale)
            .put("model", other.deviceModel)
            // the app decodes the names from Base64
            .put("name", b64("Android " + other.deviceId.take(4)))
            .put("user_name", b64(user?.name ?: ""))
    }

    private fun b64(s: String) = java.util.Base64.getEncoder().encodeToString(s.toByteArray())

    /** DevicesItemData list of the account's devices, this one first. */
    fun osnDeviceRemoteLoginPupolate(): ByteArray {
        val uid = myUid() ?: return bytes("[]")
        val arr = JSONArray()
        arr.put(itemOf(e, uid))
        DesoSwarm.devicesOf(uid).filter { it !== e && !archived(it.deviceId) }.forEach { arr.put(itemOf(it, uid)) }
        return bytes(arr.toString())
    }

    fun osnDeviceRemoteLoginState(deviceId: ByteArray): ByteArray {
        val uid = myUid() ?: return ByteArray(0)
        val id = utf8(deviceId)
        val other = DesoSwarm.devicesOf(uid).firstOrNull { it.deviceId == id } ?: return ByteArray(0)
        return bytes(itemOf(other, uid).toString())
    }

    private fun archived(deviceId: String): Boolean {
        val arr = e.extra.optJSONArray("archived_devices") ?: return false
        return (0 until arr.length()).any { arr.optString(it) == deviceId }
    }

    /** Hides a device that is no longer logged in from the list. */
    fun osnDeviceRemoteLoginArchive(deviceId: ByteArray): Boolean = synchronized(e) {
        val id = utf8(deviceId)
        if (id.isEmpty() || id == e.deviceId) return false
        val arr = e.extra.optJSONArray("archived_devices") ?: JSONArray().also { e.extra.put("archived_devices", it) }
        if (!archived(id)) arr.put(id)
        e.save()
        true
    }

    /**
     * Asks another of its devices to log the account out: that device gets the remote-logout event and keeps its
     * user while its prompt is up, so its passcode still cancels the request (osnUserVerifyPasscode) and log-out ends it.
     */
    fun osnDeviceRemoteLogout(deviceId: ByteArray): Boolean {
        val uid = myUid() ?: return false
        val id = utf8(deviceId)
        val other = DesoSwarm.devicesOf(uid).firstOrNull { it.deviceId == id && it !== e } ?: return false
        synchronized(other) {
            if (other.activeUser()?.uid != uid) return false
            other.remoteLogoutRequested = true
            other.save()
        }
        other.emit(DesoCodes.EVENT_MY_DEVICE_REMOTE_LOGOUT)
        e.emit(DesoCodes.EVENT_MY_DEVICE_STATE_CHANGED)
        return true
    }
}
