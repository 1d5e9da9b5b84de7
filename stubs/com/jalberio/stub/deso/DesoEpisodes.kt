// Stand-in for the native deso-lib core's local episode server (osnEvssGetPort): an HTTP server on this machine serving the /episode/ routes of the shows the account holds.
package com.jalberio.stub.deso

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import loopback.LoopbackHttp

/**
 * A show is what a shared-episode message (complex data "episode"/"episodes") held in the chats of
 * the logged-in account says of it; its video is the blob its resource hash names, offloaded or
 * served by a device of this process (the swarm). One quality, "SD", is held. The server answers
 * for the engine that last asked for its port.
 */
object DesoEpisodes {
    private const val QUALITY = "SD"
    private var server: HttpServer? = null
    @Volatile private var engine: DesoEngine? = null
    /** Bytes of video sent per show since its last state request, and when that was. */
    private val sent = ConcurrentHashMap<String, LongArray>()

    @JvmStatic
    @Synchronized
    fun port(e: DesoEngine): Int {
        engine = e
        val s = server ?: LoopbackHttp.create().also {
            it.createContext("/episode/", ::handle)
            it.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r, "deso-evss").apply { isDaemon = true } }
            it.start()
            server = it
        }
        return s.address.port
    }

    /** The show's JSON from the newest message of the account's chats that shares it. */
    private fun show(showId: String): JSONObject? {
        val e = engine ?: return null
        synchronized(e) {
            val uid = e.activeUser()?.uid ?: return null
            val chats = e.extra.optJSONObject("chats:$uid")?.optJSONObject("chats") ?: return null
            var found: JSONObject? = null
            var time = -1L
            for (k in chats.keys()) {
                val arr = chats.getJSONObject(k).getJSONArray("messages")
                for (i in 0 until arr.length()) {
                    val m = arr.getJSONObject(i)
                    val json = m.optJSONObject("content")?.optJSONObject("complex_data")?.optString("json") ?: continue
                    val data = runCatching { JSONObject(json) }.getOrNull() ?: continue
                    val s = data.optJSONObject("episodes") ?: data.optJSONObject("episode") ?: continue
                    if (s.optString("show_id") == showId && m.optLong("timestamp") > time) {
                        found = s
                        time = m.optLong("timestamp")
                    }
                }
            }
            return found
        }
    }

    /** The video of a show: the blob its resource hash names on any device of this process. */
    private fun video(show: JSONObject): File? {
        val h = (show.optJSONObject("episodes") ?: show.optJSONObject("episode"))?.optString("h") ?: return null
        if (h.isEmpty() || h.contains('/')) return null
        for (e in DesoEngine.engines()) {
            val dir = e.dataDir ?: continue
            File(dir, "offloads/$h").takeIf { it.isFile }?.let { return it }
            val path = synchronized(e) {
                e.extra.keys().asSequence().filter { it.startsWith("sources:") }
                    .mapNotNull { e.extra.getJSONObject(it).optJSONObject(h)?.optString("path") }.firstOrNull()
            }
            if (path != null && File(path).isFile) return File(path)
        }
        return null
    }

    /** The show's details as the list and info replies carry them. */
    private fun info(show: JSONObject): JSONObject {
        val o = JSONObject()
        for (k in listOf("title", "note", "age_rating", "country", "year", "tags", "duration", "aspect", "voice_track",
            "subtitle_lang", "list_style", "show_id", "data_host", "last_modify", "cover", "cover_preview")) show.opt(k)?.let { o.put(k, it) }
        val count = show.optInt("episode_count", 1)
        return o.put("episode_count", count).put("type", if (count > 1) "series" else "movie")
    }

    private fun handle(x: HttpExchange) {
        try {
            val parts = x.requestURI.path.removePrefix("/episode/").split('/')
            val body = if (x.requestMethod == "POST") runCatching { JSONObject(String(x.requestBody.readBytes(), Charsets.UTF_8)) }.getOrNull() ?: JSONObject() else JSONObject()
            val query = LoopbackHttp.query(x.requestURI.rawQuery)
            when {
                parts.size == 1 && parts[0] in listOf("preheat", "start") -> {
                    val show = show(body.optString("show_id"))
                    if (show == null || video(show) == null) return reply(x, 200, JSONObject().put("res_code", -1))
                    val number = if (body.has("episode_count")) body.optInt("episode_count", 1) else 1
                    reply(x, 200, JSONObject().put("res_code", 0).put("show_id", body.optString("show_id")).put("number", number)
                        .put("quality", org.json.JSONArray().put(QUALITY)).put("cur_quality", QUALITY))
                }
                parts.size == 2 && parts[1] == "episode_list.json" -> {
                    val show = show(parts[0])
                    if (show == null || video(show) == null) return reply(x, 200, JSONObject().put("res_code", -1))
                    reply(x, 200, JSONObject().put("res_code", 0).put("info", info(show)).put("descriptions", JSONObject().put("name", show.optString("note"))))
                }
                parts.size == 3 -> {
                    val show = show(parts[0]) ?: return reply(x, 404, null)
                    val file = video(show) ?: return reply(x, 404, null)
                    val n = parts[1].toIntOrNull() ?: return reply(x, 404, null)
                    if (n < 1 || n > show.optInt("episode_count", 1)) return reply(x, 404, null)
                    when (parts[2]) {
                        "video.mp4" -> if ((query["q"] ?: QUALITY) == QUALITY) sendVideo(x, parts[0], file) else reply(x, 404, null)
                        "info.json" -> reply(x, 200, JSONObject().put("info", info(show))
                            .put("video", JSONObject().put("custom_info", JSONObject().put("total_size", file.length().toString()))))
                        "state.json" -> {
                            val now = System.currentTimeMillis()
                            val s = sent.getOrPut(parts[0]) { longArrayOf(0, now) }
                            val rate = synchronized(s) { (s[0] * 1000 / maxOf(1, now - s[1])).also { s[0] = 0; s[1] = now } }
                            reply(x, 200, JSONObject().put("bandwidth", rate.toString())
                                .put("source", JSONObject().put("cdn", "0").put("gdp", rate.toString()).put("external", "0")))
                        }
                        "quality.json" -> replyText(x, JSONObject.quote(QUALITY))
                        "switch" -> if (query["q"] == QUALITY) replyText(x, JSONObject.quote(QUALITY)) else reply(x, 404, null)
                        else -> reply(x, 404, null)
                    }
                }
                else -> reply(x, 404, null)
            }
        } catch (t: Throwable) {
            runCatching { reply(x, 500, null) }
        } finally {
            x.close()
        }
    }

    /** The video file, whole or the byte range asked for. */
    private fun sendVideo(x: HttpExchange, showId: String, file: File) {
        val size = file.length()
        val range = Regex("bytes=(\\d+)-(\\d*)").find(x.requestHeaders.getFirst("Range") ?: "")
        val from = range?.groupValues?.get(1)?.toLong() ?: 0L
        val to = range?.groupValues?.get(2)?.toLongOrNull()?.coerceAtMost(size - 1) ?: (size - 1)
        if (from >= size && size > 0) return reply(x, 416, null)
        x.responseHeaders.add("Content-Type", "video/mp4")
        x.responseHeaders.add("Accept-Ranges", "bytes")
        if (range != null) x.responseHeaders.add("Content-Range", "bytes $from-$to/$size")
        val len = to - from + 1
        x.sendResponseHeaders(if (range != null) 206 else 200, if (len > 0) len else -1)
        RandomAccessFile(file, "r").use { f ->
            f.seek(from)
            val buf = ByteArray(16 * 1024)
            var left = len
            while (left > 0) {
                val r = f.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                if (r <= 0) break
                x.responseBody.write(buf, 0, r)
                left -= r
                val s = sent.getOrPut(showId) { longArrayOf(0, System.currentTimeMillis()) }
                synchronized(s) { s[0] += r.toLong() }
            }
        }
    }

    private fun replyText(x: HttpExchange, text: String) {
        LoopbackHttp.send(x, 200, "application/json", text.toByteArray(Charsets.UTF_8))
    }

    private fun reply(x: HttpExchange, code: Int, json: JSONObject?) {
        if (json == null) {
            x.sendResponseHeaders(code, -1)
            return
        }
        replyText(x, json.toString())
    }
}
