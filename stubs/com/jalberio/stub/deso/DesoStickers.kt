// Stand-in for the native deso-lib core: sticker conversion (a picked image made a sticker file) and each account's favourite stickers.
package com.jalberio.stub.deso

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile

/**
 * A converted sticker is a PNG of at most [SIDE] pixels a side, kept as <temp>/sticker/<id>, its id the
 * SHA-256 of its bytes. The favourites are one package (id "") per account, kept in the saved state,
 * with tab icons built into the core; the core's built-in images are the stickers/<id>.png of the
 * sticker.zip that the app copies into the core's res folder.
 */
class DesoStickers private constructor(private val e: DesoEngine) {
    companion object {
        private val byEngine = ConcurrentHashMap<DesoEngine, DesoStickers>()

        @JvmStatic
        fun of(engine: DesoEngine): DesoStickers = byEngine.getOrPut(engine) { DesoStickers(engine) }

        const val SIDE = 512
        private const val FAVORITES = ""
    }

    private fun error(code: Int, message: String) =
        bytes(JSONObject().put("error", JSONObject().put("code", code).put("message", message)).toString())

    /** {filename, skip_conversion} -> {data: {id}}; a file that is no image gives an error. */
    fun osnStickerImageConvert(json: ByteArray?): ByteArray {
        val req = runCatching { JSONObject(utf8(json)) }.getOrNull() ?: return error(1, "bad request")
        val source = File(req.optString("filename"))
        if (!source.isFile) return error(2, "file not found")
        val out: ByteArray = if (req.optBoolean("skip_conversion")) source.readBytes() else {
            val bitmap = BitmapFactory.decodeFile(source.absolutePath) ?: return error(3, "not an image")
            val scale = minOf(1f, SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
            val scaled = if (scale >= 1f) bitmap else Bitmap.createScaledBitmap(
                bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
            ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        }
        val id = MessageDigest.getInstance("SHA-256").digest(out).joinToString("") { "%02x".format(it) }
        val dir = File(e.tempDir ?: return error(4, "core not started"), "sticker")
        dir.mkdirs()
        File(dir, id).writeBytes(out)
        return bytes(JSONObject().put("data", JSONObject().put("id", id)).toString())
    }

    private fun favorites(): JSONArray? {
        val u = e.activeUser() ?: return null
        val key = "stickers:" + u.uid
        return e.extra.optJSONArray(key) ?: JSONArray().also { e.extra.put(key, it) }
    }

    /** {sticker: {id, name, tags}} adds the sticker to the favourites (once). */
    fun osnStickerMetadataUpdate(json: ByteArray?): ByteArray = synchronized(e) {
        val sticker = runCatching { JSONObject(utf8(json)).getJSONObject("sticker") }.getOrNull() ?: return error(1, "bad request")
        val fav = favorites() ?: return error(5, "not logged in")
        val id = sticker.optString("id")
        if (id.isEmpty()) return error(1, "bad request")
        for (i in 0 until fav.length()) if (fav.getJSONObject(i).optString("id") == id) return bytes(JSONObject().put("data", sticker).toString())
        fav.put(JSONObject(sticker.toString()).put("db_idx", fav.length()).put("tm", System.currentTimeMillis()))
        e.save()
        bytes(JSONObject().put("data", sticker).toString())
    }

    /** {package_id}: "*" lists the packages, "" is the favourites package with its stickers. */
    fun osnStickerMetadataQuery(json: ByteArray?): ByteArray = synchronized(e) {
        val id = runCatching { JSONObject(utf8(json)).optString("package_id", "*") }.getOrNull() ?: return error(1, "bad request")
        val fav = favorites() ?: return error(5, "not logged in")
        val pkg = JSONObject().put("id", FAVORITES).put("name", "Favorites")
            .put("icons", JSONObject().put("default", "favorites").put("active", "favorites_active")).put("stickers", JSONArray(fav.toString()))
        when (id) {
            "*" -> bytes(JSONObject().put("data", JSONArray().put(pkg)).toString())
            FAVORITES -> bytes(JSONObject().put("data", pkg).toString())
            else -> error(6, "no such package")
        }
    }

    /** A built-in image by id, or no bytes (the app then fetches the sticker from its host). */
    fun osnStickerImageLoad(id: ByteArray?): ByteArray {
        val zip = File(e.resDir ?: return ByteArray(0), "sticker.zip")
        if (!zip.isFile) return ByteArray(0)
        return ZipFile(zip).use { z -> z.getEntry("stickers/" + utf8(id) + ".png")?.let { z.getInputStream(it).readBytes() } } ?: ByteArray(0)
    }
}
