// Stand-in for the native deso-lib core: media messages (photo, voice, location, files), the offloaded blobs they carry, and file sharing and downloads.
package com.jalberio.stub.deso

import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * Blobs a message carries are "offloaded": kept under the data folder as offloads/<sha-256>, the key
 * the message holds. Another device of this process reads them from the device that stored them (the
 * swarm). A file sent by MLT stays where it is and is served ("sources"); a device that receives it
 * adds a download, which moves [RATE] bytes a second while it is active and lands in the download folder.
 */
class DesoMedia private constructor(private val e: DesoEngine) {
    companion object {
        private val byEngine = ConcurrentHashMap<DesoEngine, DesoMedia>()

        @JvmStatic
        fun of(engine: DesoEngine): DesoMedia = byEngine.getOrPut(engine) { DesoMedia(engine) }

        /** Peers.DownloadState */
        const val PENDING = 1
        const val ACTIVE = 3
        const val PAUSED = 4
        const val COMPLETED = 5
        const val MISSING = 7

        /** Download speed of a file from another device, bytes a second. */
        const val RATE = 512L * 1024

        /** Largest file sent peer to peer, and by the relay (CDN), which carries feed attachments up to a feed's largest limit (24 MB); larger ones go by MLT. */
        const val P2P_MAX = 1L * 1024 * 1024
        const val CDN_MAX = 24L * 1024 * 1024

        private fun sha256(b: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }
    }

    private fun offloadDir(engine: DesoEngine): File? = engine.dataDir?.let { File(it, "offloads") }

    /** Keeps [data] and gives its key; empty data gives "". */
    fun offload(data: ByteArray?): String {
        if (data == null || data.isEmpty()) return ""
        val key = sha256(data)
        val dir = offloadDir(e) ?: return ""
        dir.mkdirs()
        File(dir, key).takeIf { !it.isFile }?.writeBytes(data)
        return key
    }

    /** The objects of a complex message, each kept as an offload, in the order sent (flag 1: the object is a file's path). */
    fun offloads(flags: IntArray?, objects: Array<ByteArray>?): JSONArray {
        val arr = JSONArray()
        objects?.forEachIndexed { i, o ->
            val data = if (flags?.getOrNull(i) == Peers.PreviewFlags.FILE_PATH) File(utf8(o)).takeIf { it.isFile }?.readBytes() else o
            arr.put(JSONObject().put("offloaded", offload(data)).put("url", ""))
        }
        return arr
    }

    /** The blob of a key, from this device or any other of the process. */
    private fun blob(key: String): File? {
        if (key.isEmpty() || key.contains('/')) return null
        return (listOf(e) + DesoEngine.engines()).mapNotNull { offloadDir(it) }.map { File(it, key) }.firstOrNull { it.isFile }
    }

    fun osnOffloadedStatus(key: ByteArray?): ByteArray {
        val f = blob(utf8(key)) ?: return bytes(JSONObject().put("progress", -1).put("size", -1).toString())
        return bytes(JSONObject().put("progress", 1000).put("size", f.length()).toString())
    }

    /** The blob's bytes at once (it is held here or by another device of the process); empty when there is none. */
    fun osnOffloadedLoad(key: ByteArray?): ByteArray = blob(utf8(key))?.readBytes() ?: ByteArray(0)

    fun osnOffloadedExport(key: ByteArray?, dest: ByteArray?): Boolean {
        val f = blob(utf8(key)) ?: return false
        val out = File(utf8(dest))
        out.parentFile?.mkdirs()
        f.copyTo(out, overwrite = true)
        return true
    }

    fun osnOffloadedAllowTransfer(size: Int, isP2p: Boolean): Boolean =
        size >= 0 && size <= if (isP2p) P2P_MAX else CDN_MAX

    /** [description JSON (Duration, Format, FileSize), width, height] of a file; empty bytes when there is none. */
    fun osnMediaInfo(path: ByteArray?): Array<Any> {
        val f = File(utf8(path))
        if (!f.isFile) return arrayOf(ByteArray(0), ByteArray(0), ByteArray(0))
        val format = f.extension.lowercase()
        val desc = JSONObject().put("Duration", 0).put("Format", format).put("FileSize", f.length())
        return arrayOf(bytes(desc.toString()), ByteArray(0), ByteArray(0))
    }

    private fun preview(type: String, data: ByteArray?, width: Int, height: Int): JSONObject =
        JSONObject().put("type", type).put("width", width).put("height", height).put("offloaded", offload(data)).put("url", "")

    private fun quote(content: JSONObject, qTime: Long, qCrc: Long, qSender: ByteArray?): JSONObject {
        if (qTime != 0L || qCrc != 0L) content.put("quote", JSONObject().put("sender_uid", utf8(qSender)).put("timestamp", qTime).put("msg_crc", qCrc))
        return content
    }

    private fun withTtl(content: JSONObject, countdown: Int): JSONObject =
        if (countdown > 0) content.put("countdown", countdown) else content

    fun osnChatSendLocation(entities: IntArray, app: Int, action: Int, lat: Double, lon: Double, alt: Double, preview: ByteArray?, pw: Int, ph: Int, description: ByteArray?, countdown: Int, qTime: Long, qCrc: Long, qSender: ByteArray?): Int {
        val data = JSONObject().put("latitude", lat).put("longitude", lon).put("altitude", alt)
            .put("preview", preview("png", preview, pw, ph))
            .put("description", Base64.getEncoder().encodeToString(description ?: ByteArray(0)))
        return e.chats.send(entities, app, action, withTtl(quote(JSONObject().put("location_data", data), qTime, qCrc, qSender), countdown))
    }

    fun osnChatSendAudio(entities: IntArray, app: Int, action: Int, audioType: Int, duration: Int, audio: ByteArray?, countdown: Int, qTime: Long, qCrc: Long, qSender: ByteArray?): Int {
        if (audio == null || audio.isEmpty()) return -1
        val data = JSONObject()
            .put("metadata", JSONObject().put("animated", false).put("duration", duration).put("type", audioType.toString()))
            .put("raw", JSONObject().put("type", audioType.toString()).put("width", 0).put("height", 0).put("offloaded", offload(audio)).put("url", ""))
        if (e.community.isFeed(entities)) return e.community.post(entities, app, action, quote(JSONObject().put("audio_data", data), qTime, qCrc, qSender))
        return e.chats.send(entities, app, action, withTtl(quote(JSONObject().put("audio_data", data), qTime, qCrc, qSender), countdown))
    }

    fun osnChatSendPhoto(entities: IntArray, app: Int, action: Int, rawType: Int, animated: Boolean, thumbnail: ByteArray?, preview: ByteArray?, pw: Int, ph: Int, hd: ByteArray?, hw: Int, hh: Int, raw: ByteArray?, rw: Int, rh: Int, countdown: Int, qTime: Long, qCrc: Long, qSender: ByteArray?): Int {
        if (raw == null || raw.isEmpty()) return -1
        val type = if (animated) "gif" else "jpeg"
        val data = JSONObject()
            .put("metadata", JSONObject().put("animated", animated).put("duration", 0).put("type", type))
            .put("raw", preview(type, raw, rw, rh))
            .put("preview", preview("jpeg", preview, pw, ph))
            .put("thumbnail", if (thumbnail == null) "" else Base64.getEncoder().encodeToString(thumbnail))
        // Every photo carries its HD image: the one the sender gave, else the raw image itself.
        if (hd != null && hd.isNotEmpty()) data.put("hd", preview("jpeg", hd, hw, hh)) else data.put("hd", preview(type, raw, rw, rh))
        return e.chats.send(entities, app, action, withTtl(quote(JSONObject().put("photo_data", data), qTime, qCrc, qSender), countdown))
    }

    /** The file description the sender gave (name, duration, format, fileSize), as the message's desc. */
    private fun descOf(description: ByteArray?): JSONObject? = runCatching { JSONObject(utf8(description)) }.getOrNull()

    /** A file sent whole with the message (its bytes offloaded). */
    fun osnChatSendFileByHvs(entities: IntArray, app: Int, action: Int, path: ByteArray?, description: ByteArray?, pw: Int, ph: Int, preview: ByteArray?, countdown: Int, qTime: Long, qCrc: Long, qSender: ByteArray?): Int {
        val f = File(utf8(path))
        if (!f.isFile) return -1
        val data = JSONObject().put("description", utf8(description)).put("desc", descOf(description))
            .put("raw", JSONObject().put("type", f.extension).put("width", 0).put("height", 0).put("offloaded", offload(f.readBytes())).put("url", ""))
            .put("preview", preview("jpeg", preview, pw, ph))
        return e.chats.send(entities, app, action, withTtl(quote(JSONObject().put("hvs_file_data", data), qTime, qCrc, qSender), countdown))
    }

    /** A file served from this device (a source); the message carries its hash for the receivers to download. */
    fun osnChatSendFileByMlt(entities: IntArray, app: Int, action: Int, path: ByteArray?, description: ByteArray?, pw: Int, ph: Int, preview: ByteArray?, countdown: Int, qTime: Long, qCrc: Long, qSender: ByteArray?): Int {
        val f = File(utf8(path))
        if (!f.isFile) return -1
        val hash = utf8(osnDownloadAddSource(path, entities.firstOrNull() ?: -1, null, null))
        val data = JSONObject().put("description", utf8(description)).put("desc", descOf(description)).put("metadata", hash)
            .put("metadata_info", JSONObject().put("hash", hash).put("size", f.length()).put("last_modify_time", f.lastModified()))
            .put("device", e.deviceId)
            .put("preview", preview("jpeg", preview, pw, ph))
        return e.chats.send(entities, app, action, withTtl(quote(JSONObject().put("mlt_file_data", data), qTime, qCrc, qSender), countdown))
    }

    // ---- sources and downloads of the logged-in account ----

    private fun area(name: String): JSONObject? {
        val u = e.activeUser() ?: return null
        val key = "$name:" + u.uid
        return e.extra.optJSONObject(key) ?: JSONObject().also { e.extra.put(key, it) }
    }

    private fun sources(): JSONObject? = area("sources")

    private fun downloads(): JSONObject? = area("downloads")

    fun osnDownloadAddSource(path: ByteArray?, entity: Int, hash: ByteArray?, hint: ByteArray?): ByteArray = synchronized(e) {
        val f = File(utf8(path))
        if (!f.isFile) return ByteArray(0)
        val h = utf8(hash).ifEmpty { sha256(f.readBytes()) }
        val s = sources() ?: return ByteArray(0)
        val entry = s.optJSONObject(h) ?: JSONObject().put("hash", h).put("size", f.length()).put("timestamp", System.currentTimeMillis())
            .put("name", f.name).put("path", f.absolutePath).put("entities", JSONArray()).also { s.put(h, it) }
        if (utf8(hint).isNotEmpty()) entry.put("content_hint", JSONObject(utf8(hint)))
        if (entity >= 0) entry.getJSONArray("entities").put(entity)
        e.save()
        bytes(h)
    }

    fun osnDownloadSouces(): ByteArray = synchronized(e) {
        val s = sources() ?: return bytes("[]")
        val list = JSONArray()
        for (h in s.keys()) {
            val o = s.getJSONObject(h)
            list.put(JSONObject().put("hash", h).put("size", o.optLong("size")).put("timestamp", o.optLong("timestamp"))
                .put("name", o.optString("name")).put("download_state", COMPLETED).put("serving_peer_count", 0)
                .apply { o.optJSONObject("content_hint")?.let { put("content_hint", it) } })
        }
        bytes(list.toString())
    }

    fun osnDownloadRemoveSource(hash: ByteArray?, entity: Int): Boolean = synchronized(e) {
        val removed = sources()?.remove(utf8(hash)) != null
        if (removed) e.save()
        removed
    }

    /** The served file of a hash on any device of this process. */
    private fun servedFile(hash: String): File? {
        for (engine in DesoEngine.engines()) {
            val path = synchronized(engine) {
                engine.extra.keys().asSequence().filter { it.startsWith("sources:") }
                    .mapNotNull { engine.extra.getJSONObject(it).optJSONObject(hash)?.optString("path") }.firstOrNull()
            }
            if (path != null && File(path).isFile) return File(path)
        }
        return null
    }

    fun osnDownloadAdd(metadata: ByteArray?, name: ByteArray?, fromUser: Int, fromDevice: ByteArray?, hint: ByteArray?): Boolean {
        val hash = utf8(metadata)
        val source = servedFile(hash) ?: return false
        return synchronized(e) { add(hash, source, utf8(name), fromUser, hint) }
    }

    private fun add(hash: String, source: File, name: String, fromUser: Int, hint: ByteArray?): Boolean {
        val d = downloads() ?: return false
        if (d.has(hash)) return true
        val entry = JSONObject().put("hash", hash).put("size", source.length()).put("timestamp", System.currentTimeMillis())
            .put("name", name.ifEmpty { source.name }).put("source", source.absolutePath).put("state", ACTIVE).put("avail", 0L)
            .put("since", System.currentTimeMillis()).put("from", fromUser)
        if (utf8(hint).isNotEmpty()) entry.put("content_hint", JSONObject(utf8(hint)))
        d.put(hash, entry)
        e.save()
        return true
    }

    /** Moves an active download on by the time passed; a finished one is written to the download folder. */
    private fun advance(o: JSONObject) {
        if (o.optInt("state") != ACTIVE) return
        val now = System.currentTimeMillis()
        val size = o.optLong("size")
        val avail = minOf(size, o.optLong("avail") + (now - o.optLong("since", now)) * RATE / 1000)
        o.put("avail", avail).put("since", now)
        if (avail < size) return
        val source = File(o.optString("source")).takeIf { it.isFile } ?: return
        val out = File(e.downloadDir ?: return, o.optString("name"))
        source.copyTo(out, overwrite = true)
        o.put("state", COMPLETED).put("path", out.absolutePath)
    }

    fun osnDownloadGet(hash: ByteArray?): ByteArray = synchronized(e) {
        val o = downloads()?.optJSONObject(utf8(hash)) ?: return sourceInfo(utf8(hash))
        advance(o)
        info(o.optLong("avail"), o.optLong("size"), o.optInt("state"))
    }

    /** The download info the app reads: bytes had, whole size, speed (only while active) and state. */
    private fun info(avail: Long, size: Long, state: Int): ByteArray =
        bytes(JSONObject().put("avail_size", avail).put("total_size", size).put("bandwidth", if (state == ACTIVE) RATE else 0)
            .put("latency", 0).put("packet_lost_rate", 0).put("state", state).toString())

    /** A file this device serves is whole while it is on disk; once deleted, its source is missing. */
    private fun sourceInfo(hash: String): ByteArray {
        val s = sources()?.optJSONObject(hash) ?: return ByteArray(0)
        val size = s.optLong("size")
        val onDisk = File(s.optString("path")).isFile
        return if (onDisk) info(size, size, COMPLETED) else info(0L, size, MISSING)
    }

    fun osnDownloadPopulate(state: Int): ByteArray = synchronized(e) {
        val d = downloads() ?: return bytes("[]")
        val list = JSONArray()
        for (h in d.keys()) {
            val o = d.getJSONObject(h)
            advance(o)
            if (state >= 0 && o.optInt("state") != state) continue
            list.put(JSONObject().put("hash", h).put("size", o.optLong("size")).put("timestamp", o.optLong("timestamp"))
                .put("name", o.optString("name")).put("download_state", o.optInt("state")).put("serving_peer_count", 1)
                .apply { o.optJSONObject("content_hint")?.let { put("content_hint", it) } })
        }
        bytes(list.toString())
    }

    fun osnDownloadControl(hash: ByteArray?, pause: Boolean): Boolean = synchronized(e) {
        val o = downloads()?.optJSONObject(utf8(hash)) ?: return false
        advance(o)
        val state = o.optInt("state")
        if (state == COMPLETED) return false
        o.put("state", if (pause) PAUSED else ACTIVE).put("since", System.currentTimeMillis())
        e.save()
        true
    }

    fun osnDownloadRemove(hash: ByteArray?): Boolean = synchronized(e) {
        val o = downloads()?.remove(utf8(hash)) as? JSONObject ?: return false
        o.optString("path").takeIf { it.isNotEmpty() }?.let { File(it).delete() }
        e.save()
        true
    }

    /** Path of a finished download (DOWNLOAD_ONLY), of a served file (SERVED_ONLY), or by default the downloaded one and else the served one; empty when there is none. */
    fun osnDownloadFullpath(hash: ByteArray?, mode: Int): ByteArray = synchronized(e) {
        val h = utf8(hash)
        val served = if (mode == 0) null else sources()?.optJSONObject(h)?.optString("path")
        val downloaded = if (mode == 1) null else downloads()?.optJSONObject(h)?.also { advance(it) }?.optString("path")
        bytes(downloaded.takeUnless { it.isNullOrEmpty() } ?: served ?: "")
    }
}
