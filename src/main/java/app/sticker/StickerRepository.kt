/*
 * Runs sticker operations through a native peer and an HTTP upload host. Conversion, metadata put
 * and package queries turn a request model into JSON with the shared Moshi instance and pass its
 * UTF-8 bytes to NativeClassHolder.instance. The returned bytes are parsed back into a response
 * model. Uploading instead posts a cached file through the injected OkHttpClient. Each operation
 * first checks AppStatusManager.isAppInvalid(), either directly or through the query it delegates
 * to, and returns an empty, false or null result when it is true. getStickers also writes the
 * favorite stickers and their count into StickerCache.
 */
package app.sticker

import Peers.NativeClassHolder
import logging.Logger
import app.res2.StringResourceIds
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.sticker.model.StickerDesoConvertRequest
import com.jalberio.im.component.sticker.model.StickerDesoConvertResponse
import com.jalberio.im.component.sticker.model.StickerDesoPutData
import com.jalberio.im.component.sticker.model.StickerQueryAllPkgInfoResponse
import com.jalberio.im.component.sticker.model.StickerQueryPkgInfo
import com.jalberio.im.component.sticker.model.StickerQueryPkgRequest
import com.jalberio.im.component.sticker.model.StickerQuerySinglePkgInfoResponse
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.sticker.model.StickerUploadResponse
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.showStickerProcessingToast
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import java.io.IOException
import java.util.Objects
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class StickerRepository(val client: OkHttpClient) {

    // sticker image convert
    @Throws(IOException::class)
    fun convertSticker(base64Image: String, persist: Boolean = false): String? {
        // An invalid app state yields an empty string, which differs from the null returned when
        // the response carries no sticker id.
        if (AppStatusManager.isAppInvalid()) return ""
        val reqJson = StickerDesoConvertRequest(
            base64Image,
            persist
        )
        val json = MessageRepository.moshi.adapter(StickerDesoConvertRequest::class.java)
            .toJson(reqJson)
        Logger.debug("sticker is convert processing -> : $json")
        val resp = NativeClassHolder.instance.osnStickerImageConvert(json.stringToUtf8Bytes()).bytesToString()
        Logger.debug("sticker convert processing result json -> : $resp")
        // Parsing is not wrapped in a catch here, so a failure from fromJson reaches the caller.
        val respEntity = MessageRepository.moshi.adapter(StickerDesoConvertResponse::class.java)
            .fromJson(resp)
        val errMsg = respEntity?.error?.message

        // The error message is shown, but the method still returns whatever sticker id the
        // response holds.
        if (!errMsg.isNullOrEmpty()) {
            Logger.debug("sticker convert toast -> : $errMsg")
            showStickerProcessingToast(errMsg)
        }

        return respEntity?.data?.stickerId
    }

    // sticker metadata put
    fun putSticker(sticker: StickerQueryStickerInfo?): Boolean {
        // A null sticker is rejected before the app-state check, and both cases return false.
        sticker ?: return false
        if (AppStatusManager.isAppInvalid()) return false
        val request = StickerDesoPutData(sticker)
        val json = MessageRepository.moshi.adapter(StickerDesoPutData::class.java)
            .toJson(request)
        Logger.debug("sticker processing put json:" + json)
        // The native reply is only logged, so the returned true reflects that the update was
        // submitted, not what the reply says.
        val result = NativeClassHolder.instance.osnStickerMetadataUpdate(json.stringToUtf8Bytes())
        Logger.debug("sticker processing put to deso result -> : ${result.bytesToString()}")
        return true
    }

    // sticker package metadata query list
    fun queryAllPackages(): List<StickerQueryPkgInfo?>? {
        if (AppStatusManager.isAppInvalid()) return emptyList()
        // runCatching turns any exception from serializing, the native call or parsing into null,
        // unlike the empty list returned for an invalid app state.
        return runCatching {
            val pkgRequest = StickerQueryPkgRequest("*")
            val json = MessageRepository.moshi.adapter(StickerQueryPkgRequest::class.java).toJson(pkgRequest)
            val resp = NativeClassHolder.instance.osnStickerMetadataQuery(json.stringToUtf8Bytes()).bytesToString()

            val tag = "----------sticker all package query----------\n" +
                "query json: $json\n" +
                "query response: $resp\n" +
                "----------sticker all package query----------\n"
            Logger.info(tag)
            val respEntity = MessageRepository.moshi.adapter(StickerQueryAllPkgInfoResponse::class.java)
                .fromJson(resp)
            respEntity?.data
        }.getOrNull()
    }

    /**
     * Delegates to queryAllPackages and has the same null and empty-list outcomes.
     */
    fun getPackages(): List<StickerQueryPkgInfo?>? {
        return queryAllPackages()
    }

    // stickers of the fav package, also kept in the cache
    fun getStickers(): List<StickerQueryStickerInfo> {
        val queryPackagesFav = querySinglePackage("")
        // A null at any level becomes an empty list, so a failed query overwrites the cached
        // favorites with zero entries.
        val collection = queryPackagesFav?.data?.stickers ?: emptyList()
        StickerCache.setFavCount(collection.size)
        StickerCache.setFavStickers(collection)
        return collection
    }

    // sticker package metadata query single
    fun querySinglePackage(urlStickerId: String): StickerQuerySinglePkgInfoResponse? {
        if (AppStatusManager.isAppInvalid()) return null
        // Exceptions become null, the same result as an invalid app state, so callers cannot tell
        // the two apart.
        return runCatching {
            val pkgRequest = StickerQueryPkgRequest(urlStickerId)
            val json = MessageRepository.moshi.adapter(StickerQueryPkgRequest::class.java)
                .toJson(pkgRequest)
            val resp = NativeClassHolder.instance.osnStickerMetadataQuery(json.stringToUtf8Bytes()).bytesToString()

            val tag = "----------sticker package query fav by id----------\n" +
                "sticker id: $urlStickerId\n" +
                "query json: $json\n" +
                "query response: $resp\n" +
                "----------sticker package query fav by id----------\n"
            Logger.info(tag)
            MessageRepository.moshi.adapter(StickerQuerySinglePkgInfoResponse::class.java)
                .fromJson(resp)
        }.getOrNull()
    }

    // sticker image upload
    fun uploadSticker(stickerId: String): StickerQueryStickerInfo? {
        if (AppStatusManager.isAppInvalid()) return null
        // Only this early exit shows a toast; the cache and size exits below return null silently.
        if (!ExtensionRunner.isNetworkAvailable()) {
            showStickerProcessingToast(getStringOrEmpty(StringResourceIds.NETWORK_IS_NOT_AVAILABLE))
            return null
        }
        val isStickerCached = StickerCache.isStickerCached(stickerId)
        if (!isStickerCached) return null
        // The length check allows up to 32 * 1024 * 1024 = 33,554,432 bytes inclusive, so a file
        // of exactly that size is still sent.
        val bodyFile = StickerCache.getStickerFile(stickerId)
        // empty files and files over 32 MiB are not uploaded
        if (bodyFile.length() <= 0 || bodyFile.length() > 32 * 1024 * 1024) {
            return null
        }
        try {
            // The jalberio.sticker.url system property can override the base URL; an unparsable
            // value throws inside the try and ends in the catch below.
            val url = System.getProperty("jalberio.sticker.url", "https://up.sticker-host.example/")!!.toHttpUrl().newBuilder()
                .addPathSegment("img")
                .addQueryParameter("hash", stickerId)
                .addQueryParameter("name", "")
                .build()

            val stickerBody = bodyFile.asRequestBody("".toMediaTypeOrNull())
            val request = Request.Builder()
                .url(url)
                .post(stickerBody)
                .header("Content-Type", stickerBody.contentType()?.toString() ?: "")
                .header("Content-Length", bodyFile.length().toString())
                .build()
            // use closes the response on every path, and the returns inside the inline lambda
            // leave uploadSticker itself.
            client.newCall(request).execute().use { response ->
                val responseBody = response.body
                // The body is read before the status check, but a 400 reply shows only the status
                // message.
                val bodyString = responseBody?.string()
                if (response.code == 400) {
                    showStickerProcessingToast(response.message)
                    return null
                }
                if (bodyString.isNullOrEmpty()) {
                    return null
                }
                // A JSON null body makes !! throw, which the catch turns into a null result with
                // the network toast.
                val resultObj = MessageRepository.moshi.adapter(StickerUploadResponse::class.java)
                    .fromJson(bodyString)!!
                // The server must echo the requested id; a mismatch returns null.
                if (resultObj.stickerId != stickerId) return null
                return StickerQueryStickerInfo(
                    Objects.requireNonNull(resultObj.stickerId),
                    resultObj.metadata?.stickerName, resultObj.metadata?.tags
                )
            }
        } catch (e: Exception) {
            // Every exception here, parsing failures included, shows the network-unavailable toast
            // and falls through to return null.
            e.printStackTrace()
            Logger.debug("sticker uploading exception : $e")
            showStickerProcessingToast(getStringOrEmpty(StringResourceIds.NETWORK_IS_NOT_AVAILABLE))
        }
        return null
    }
}
