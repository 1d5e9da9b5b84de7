/*
 * Sends one local file to a list of chat entities, either as a photo or through a native
 * file-transfer call. The native layer first returns a media description, which Moshi parses to
 * get the file size. Non-MLT images and non-MLT GIFs go to MessageRepository.sendPhoto. Any other
 * file gets its description JSON and its thumbnail built in two parallel coroutines; once both
 * finish, the MLT or HVS native send runs once per entity. Failures are only logged, except
 * cancellation, which is rethrown.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import android.net.Uri
import com.jalberio.im.component.message.data.ContentFileDesoDescData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.toNativeBytes
import com.jalberio.im.component.utils.extension.bytesToString
import kotlin.jvm.internal.Ref
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import app.connection.ConnectionLookup
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import java.io.File

/**
 * Returns early without sending anything if the app is invalid or the path is empty.
 */
internal suspend fun CoroutineScope.sendFileSync(filePath: String, entityIds: IntArray) {
    Logger.d("time consuming message file sending syn start")
    val start = System.currentTimeMillis()
    if (AppStatusManager.isAppInvalid()) return
    if (filePath.isEmpty()) return
    val osnMediaInfo = NativeClassHolder.instance.osnMediaInfo(filePath.toNativeBytes())
    // Failures while preparing or sending are swallowed
    runCatching {
        val contentDesoDesc = (osnMediaInfo[0] as ByteArray)
        // runCatching is inline, so this return exits sendFileSync itself. A description with only
        // null bytes therefore sends nothing and logs nothing.
        if (!contentDesoDesc.hasNonNullBytes()) return
        val contentFileDesoDescData: ContentFileDesoDescData = SettingRepository.moshi
            .adapter(ContentFileDesoDescData::class.java)
            .fromJson(contentDesoDesc.bytesToString())
            ?: return
        // A description that has no fileSize is dropped silently, because routing depends on the
        // size.
        val fileSize: Long = contentFileDesoDescData.fileSize ?: return
        val isGif = FeedFileTypeUtils.isGif(filePath)
        val isMultimediaLightStream: Boolean = TransferUtils.isMlt(fileSize)
        val isPhotoA = !isMultimediaLightStream && FeedFileTypeUtils.isImageFile(filePath)
        // Since isPhotoA already covers images that are not MLT, isPhotoB is true only for images
        // whose size takes the MLT route.
        val isPhotoB = !isPhotoA && FeedFileTypeUtils.isImageFile(filePath)
        // For example, a GIF whose size makes isMlt false goes to sendPhoto. The same GIF with
        // isMlt true falls through to the native send, and isGif is passed to the thumbnail task.
        if (isPhotoA || (!isMultimediaLightStream && isGif)) {
            MessageRepository.sendPhoto(entityIds, PhotoData(Uri.fromFile(File(filePath)), filePath))
            return
        }
        // Written by the first async and read only after both awaits below.
        var desoDescJson = ""
        val deferredDescJson = async {
            desoDescJson = withContext(Dispatchers.Default) {
                MessageRepository.getDesoDescJson(filePath, contentFileDesoDescData)
            }
        }
        var thumb = ByteArray(0)
        // The 200 dp defaults are sent unless isPhotoB is true, in which case the thumbnail task
        // reports the real dimensions.
        var width = 200.dpToPx()
        var height = 200.dpToPx()
        val deferredBytes = async {
            withContext(Dispatchers.Default) {
                // The Ref holders let deferredBytesTask write back the thumbnail and dimensions.
                // If the task leaves a null thumbnail, an empty array is sent instead.
                val bytes = Ref.ObjectRef<ByteArray?>().apply { element = ByteArray(0) }
                val realWidth = Ref.IntRef().apply { element = width }
                val realHeight = Ref.IntRef().apply { element = height }
                deferredBytesTask(filePath, bytes, realWidth, realHeight, isGif, isPhotoB)
                if (isPhotoB) {
                    width = realWidth.element
                    height = realHeight.element
                }
                thumb = bytes.element ?: ByteArray(0)
            }
        }
        // Both results must be awaited before the loop reads desoDescJson, thumb, width and
        // height. If either task fails, await rethrows the error here.
        deferredDescJson.await()
        deferredBytes.await()
        // Each entity gets its own native call with a one-element array. The channel value is the
        // connection's ttl, or 0 when no connection is found.
        entityIds.forEach { entityId ->
            val chn = ConnectionLookup.getConnection(entityId)?.ttl ?: 0
            if (isMultimediaLightStream) {
                Logger.d("time consuming message file sending syn osnChatSendFileByMlt start")
                val start2 = System.currentTimeMillis()
                val result = NativeClassHolder.instance.osnChatSendFileByMlt(
                    intArrayOf(entityId),
                    ChatConstants.DEFAULT,
                    ChatParams.DEFAULT,
                    -1,
                    filePath.toNativeBytes(),
                    (desoDescJson).toNativeBytes(),
                    width, height, thumb, ByteArray(0), chn, 0L, 0L, ByteArray(0), System.currentTimeMillis()
                )
                Logger.d("time consuming message file sending syn osnChatSendFileByMlt end:[${System.currentTimeMillis() - start2}]ms")
                Logger.d("send file sync result?[${result}]")
            } else {
                NativeClassHolder.instance.osnChatSendFileByHvs(
                    intArrayOf(entityId),
                    ChatConstants.DEFAULT,
                    ChatParams.DEFAULT,
                    -1,
                    filePath.toNativeBytes(),
                    (desoDescJson).toNativeBytes(),
                    width, height, thumb, chn, 0L, 0L, ByteArray(0)
                )
            }
        }
        delay(20)
        Logger.d("time consuming message file sending syn end:[${System.currentTimeMillis() - start}]ms")
    }.onFailure {
        // Cancellation is rethrown so the caller's cancellation is not mistaken for a send failure
        // and swallowed.
        if (it is CancellationException) throw it
        Logger.d("send file sync failed:[${it}]")
    }
}
