/*
 * Sends an image with link-preview data to one or more entities. run() compresses the image with
 * Luban and points imageData at the result, then builds the thumbnail and preview in parallel. It
 * serializes a type-1 ComplexData to JSON and either falls back to a plain text send or calls the
 * native layer once per entity. imageData is changed along the way, since its realPath and raw are
 * overwritten.
 */
package com.jalberio.im.component.message.model

import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.message.data.ComplexData
import com.jalberio.im.component.message.data.ComplexLinkPreviewData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.checkNativeResult
import com.jalberio.im.component.utils.extension.toNativeBytes
import app.connection.ConnectionLookup
import imaging.BitmapCompressor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import logging.Logger
import top.zibin.luban.Luban

internal class SendLinkPreviewDispatch(
    private val imageData: ComplexImgData,
    private val text: String,
    private val title: String,
    private val entityIds: IntArray,
    private val quotedMessage: Message?,
) {

    /**
     * Returns null when the process is flagged as killed or an exception escapes. It returns false
     * when the image file is missing, and true after a text fallback or after every entity was
     * sent.
     */
    suspend fun run(scope: CoroutineScope): Boolean? {
        if (AppStatusManager.isProcessKilled()) {
            return null
        }
        try {
            // step 1: compress
            var start = System.currentTimeMillis()
            // ignoreBy(1000) is Luban's size threshold below which an image is left uncompressed.
            // Output goes to the app cache dir.
            val fileList =
                Luban.with(WmApp.appContext).load(imageData.realPath).ignoreBy(1000).setTargetDir(WmApp.appContext.cacheDir.absolutePath).get()
            val compressFile = if (!fileList.isNullOrEmpty()) {
                fileList[0]
            } else {
                null
            }
            // If Luban returns nothing, realPath stays unchanged and the original file is used.
            if (compressFile != null) {
                imageData.realPath = compressFile.absolutePath
                Logger.debug("sendPhoto compressed file size:" + File(imageData.realPath).length())
                val time = System.currentTimeMillis() - start
                Logger.debug("sendPhoto compressed time (ms)=" + time + " Thread:" + Thread.currentThread().name)
            }

            // step 2: handle preview && raw bytes
            start = System.currentTimeMillis()
            val uploadFileEx = File(imageData.realPath)
            // This is checked after compression because realPath may now point at the cache copy.
            if (!uploadFileEx.exists()) {
                return false
            }
            val wh = BitmapCompressor.readSize(uploadFileEx.absolutePath)
            val rawWidth = wh[0]
            val rawHeight = wh[1]
            Logger.debug("sendPhoto handle raw width:" + rawWidth + " , rawHeight:" + rawHeight + " Thread:" + Thread.currentThread().name)
            Logger.debug("sendPhoto handle raw (ms)=" + (System.currentTimeMillis() - start))

            // thumbnail and preview bytes are produced in parallel
            val thumb = DeferredThumb(rawWidth, rawHeight, imageData)
            val deferredThumb = scope.async(Dispatchers.IO) { thumb.run() }
            val preview = DeferredPreview(rawWidth, rawHeight, uploadFileEx)
            val deferredPrev = scope.async(Dispatchers.IO) { preview.run() }
            // The preview is awaited first, so if it throws, the thumbnail is not awaited here and
            // may not be finished when its bytes are read. prevBytes stays empty in that case.
            try {
                deferredPrev.await()
                deferredThumb.await()
            } catch (e: Exception) {
                // a failed thumbnail or preview does not stop the send
                Logger.exception(e)
            }

            val adapter = MessageRepository.moshi.adapter(ComplexData::class.java)
            // The preview is given index 0 and hd index 1. raw is cleared so that Moshi leaves it
            // out of the JSON.
            imageData.pre?.index = 0
            imageData.hd?.index = 1
            imageData.raw = null

            // step 3: send message complex data
            val json = adapter.toJson(
                ComplexData(
                    type = 1,
                    text = text,
                    image = imageData,
                    linkPreviewData = ComplexLinkPreviewData(title = title)
                )
            )
            // Either limit triggers the fallback. For example, a 400-character text whose JSON
            // reaches 720 characters goes as plain text, as does any text over 500 characters.
            if (json.length > 700 || text.length > 500) {
                // too large for a complex message, send as plain text instead
                MessageRepository.sendTextHvs(entityIds, text, quotedMessage)
                return true
            }
            for (entityId in entityIds) {
                // A missing connection yields 0 for the ttl passed to the native call.
                val code = ConnectionLookup.getConnection(entityId)?.ttl ?: 0
                val nativeClass = NativeClassHolder.nativeClass()
                val jsonBytes = toNativeBytes(json)
                // The values -1 and an empty uid mark that no message is quoted.
                val timeStamp = quotedMessage?.timeStamp ?: -1L
                val msgCrc = quotedMessage?.msgCrc ?: -1L
                val uidBytes = quotedMessage?.uid?.let { toNativeBytes(it) } ?: ByteArray(0)
                // The same thumbnail and preview bytes go to every entity.
                checkNativeResult(
                    nativeClass.osnChatSendComplex(
                        intArrayOf(entityId),
                        ChatParams.value,
                        ChatConstants.value,
                        -1,
                        jsonBytes,
                        thumb.thumbBytes,
                        intArrayOf(0),
                        arrayOf(preview.prevBytes),
                        code,
                        timeStamp,
                        msgCrc,
                        uidBytes
                    )
                )
            }
            Logger.debug("send link preview result")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            return null
        }
    }
}
