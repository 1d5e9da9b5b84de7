// Stand-in for the native deso-lib core: the in-process engine, its saved state and its event/message threads.
package com.jalberio.stub.deso

import com.jalberio.sdk.deso.OsnEventReceiver
import com.jalberio.sdk.deso.OsnMessageReceiver
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.KeyPair
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** One account held on a device. */
class DesoUser(
    var entropy: ByteArray,
    var name: String = "",
    var salt: ByteArray = ByteArray(0),
    var hash: ByteArray = ByteArray(0),
    var avatar: ByteArray = ByteArray(0),
    var profile: String = "",
    val created: Long = System.currentTimeMillis(),
) {
    val keyPair: KeyPair by lazy { DesoCrypto.keyPairOf(entropy) }
    val uid: String by lazy { DesoCrypto.uidOf(keyPair.public) }

    fun hasPasscode(): Boolean = hash.isNotEmpty()

    fun checkPasscode(passcode: ByteArray): Boolean =
        hasPasscode() && MessageDigest.isEqual(DesoCrypto.hashPasscode(passcode, salt), hash)

    fun setPasscode(passcode: ByteArray) {
        salt = DesoCrypto.randomBytes(16)
        hash = DesoCrypto.hashPasscode(passcode, salt)
    }

    fun mnemonic(): String = DesoCrypto.wordsOf(entropy).joinToString(" ")

    fun toJson(): JSONObject = JSONObject()
        .put("entropy", DesoCrypto.toHex(entropy))
        .put("name", name)
        .put("salt", DesoCrypto.toHex(salt))
        .put("hash", DesoCrypto.toHex(hash))
        .put("avatar", Base64.getEncoder().encodeToString(avatar))
        .put("profile", profile)
        .put("created", created)

    /** A copy for another device: keys, name, avatar and profile, but not the passcode. */
    fun copyWithoutPasscode(): DesoUser =
        DesoUser(entropy.copyOf(), name, avatar = avatar.copyOf(), profile = profile, created = created)

    companion object {
        fun fromJson(o: JSONObject) = DesoUser(
            DesoCrypto.hexToBytes(o.optString("entropy")),
            o.optString("name"),
            DesoCrypto.hexToBytes(o.optString("salt")),
            DesoCrypto.hexToBytes(o.optString("hash")),
            Base64.getDecoder().decode(o.optString("avatar")),
            o.optString("profile"),
            o.optLong("created", System.currentTimeMillis()),
        )
    }
}

class DesoEngine {
    companion object {
        private val byDataDir = ConcurrentHashMap<String, DesoEngine>()

        @Volatile
        private var current: DesoEngine? = null

        /** The engine the last osnInit of this process started (an unstarted one before that). */
        @JvmStatic
        @Synchronized
        fun current(): DesoEngine = current ?: DesoEngine().also { current = it }

        /** Every started engine of this process; each plays one device. */
        @JvmStatic
        fun engines(): Collection<DesoEngine> = byDataDir.values

        @Synchronized
        private fun started(engine: DesoEngine, dir: String) {
            byDataDir[dir] = engine
            current = engine
        }

        fun utf8(b: ByteArray?): String = if (b == null) "" else String(b, Charsets.UTF_8)
        fun bytes(s: String?): ByteArray = (s ?: "").toByteArray(Charsets.UTF_8)
    }

    var dataDir: File? = null
        private set
    var tempDir: File? = null
    var resDir: File? = null
    var downloadDir: File? = null
    var deviceModel = DesoCodes.MODEL_UNKNOWN
    var deviceId: String = DesoCrypto.toHex(DesoCrypto.randomBytes(8))
    var clientVersion = ""
    var locale = DesoCodes.LOCALE_DEFAULT
    var timezone = 0
    var pushSend = false
    var pushRecv = false
    var pushDebug = false
    var pushIdentifier = ""
    var continuousNotification = false

    @Volatile var eventReceiver: OsnEventReceiver? = null
    @Volatile var messageReceiver: OsnMessageReceiver? = null

    val users = ArrayList<DesoUser>()
    /** Index of the logged-in user, -1 for none; kept across restarts so the session resumes. */
    var active = -1
    /** Set when another device of the account asked this one to log out. */
    var remoteLogoutRequested = false

    /** Area state the account part does not own (contacts, chats, ...), saved with the rest. */
    val extra = JSONObject()

    private val callbacks: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "deso-callback").apply { isDaemon = true }
    }

    @JvmField val accounts = DesoAccounts(this)
    @JvmField val device = DesoDevice(this)
    @JvmField val system = DesoSystem(this)
    @JvmField val migrate = DesoMigrate(this)
    @JvmField val contacts = DesoContacts(this)
    @JvmField val chats = DesoChats(this)
    @JvmField val community = DesoCommunity(this)

    val isStarted: Boolean get() = dataDir != null

    @Synchronized
    fun init(data: String, temp: String, res: String, download: String, model: Int): Boolean {
        val dir = File(data)
        if (!dir.isDirectory && !dir.mkdirs()) return false
        dataDir = dir
        tempDir = File(temp).apply { mkdirs() }
        resDir = File(res).apply { mkdirs() }
        downloadDir = File(download).apply { mkdirs() }
        deviceModel = model
        load()
        save()
        started(this, dir.absolutePath)
        emit(DesoCodes.EVENT_NETWORK_READY)
        emit(DesoCodes.EVENT_NETWORK_CHANGED)
        return true
    }

    @Synchronized
    fun term() {
        save()
        migrate.stop()
    }

    fun activeUser(): DesoUser? = users.getOrNull(active)

    private fun stateFile(): File? = dataDir?.let { File(it, "deso-core.json") }

    @Synchronized
    private fun load() {
        val f = stateFile() ?: return
        if (!f.isFile) return
        val o = JSONObject(f.readText())
        deviceId = o.optString("device_id", deviceId)
        if (clientVersion.isEmpty()) clientVersion = o.optString("client_version")
        locale = o.optInt("locale", locale)
        timezone = o.optInt("timezone", timezone)
        pushSend = o.optBoolean("push_send")
        pushRecv = o.optBoolean("push_recv")
        pushDebug = o.optBoolean("push_debug")
        pushIdentifier = o.optString("push_id")
        continuousNotification = o.optBoolean("continuous_notification")
        users.clear()
        val arr = o.optJSONArray("users") ?: JSONArray()
        for (i in 0 until arr.length()) users.add(DesoUser.fromJson(arr.getJSONObject(i)))
        active = o.optInt("active", -1).takeIf { it in users.indices } ?: -1
        remoteLogoutRequested = o.optBoolean("remote_logout_requested")
        val ex = o.optJSONObject("extra")
        if (ex != null) for (k in ex.keys()) extra.put(k, ex.get(k))
    }

    /** Writes the whole state to the data folder (an unstarted engine keeps it in memory only). */
    @Synchronized
    fun save() {
        val f = stateFile() ?: return
        val arr = JSONArray()
        users.forEach { arr.put(it.toJson()) }
        val o = JSONObject()
            .put("device_id", deviceId)
            .put("client_version", clientVersion)
            .put("locale", locale)
            .put("timezone", timezone)
            .put("push_send", pushSend)
            .put("push_recv", pushRecv)
            .put("push_debug", pushDebug)
            .put("push_id", pushIdentifier)
            .put("continuous_notification", continuousNotification)
            .put("users", arr)
            .put("active", active)
            .put("remote_logout_requested", remoteLogoutRequested)
            .put("extra", extra)
        val tmp = File(f.parentFile, f.name + ".tmp")
        tmp.writeText(o.toString())
        if (!tmp.renameTo(f)) {
            f.writeText(o.toString())
            tmp.delete()
        }
    }

    /** Hands an event to the receiver on the engine's own thread, as the native core does. */
    fun emit(evt: Int, params: JSONObject? = null) {
        val o = JSONObject().put("evt", evt).put("event", DesoCodes.eventName(evt))
        if (params != null) o.put("params", params)
        val payload = bytes(o.toString())
        callbacks.execute { eventReceiver?.onEvent(payload) }
    }

    /** Hands a message for entity_id to the message receiver on the engine's own thread. */
    fun deliver(entityId: Int, json: JSONObject) {
        val payload = bytes(json.toString())
        callbacks.execute { messageReceiver?.onMessage(entityId, payload) }
    }

    /** Runs work on the engine's own thread (progress of long jobs, callbacks to OsnReceivers). */
    fun post(work: () -> Unit) {
        callbacks.execute(work)
    }
}
