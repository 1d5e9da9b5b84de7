package com.jalberio.im.component.message.model

import logging.Logger
import android.net.Uri
import com.jalberio.im.component.message.data.ContentFileDesoDescData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.hasContent
import com.jalberio.im.component.utils.extension.isGifFile
import com.jalberio.im.component.utils.extension.toNativeBytes
import com.jalberio.im.component.utils.extension.toText
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import app.connection.ConnectionLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import java.io.File

internal suspend fun CoroutineScope.sendFileSync(filePath: String, entityIds: IntArray) {
    Logger.d("time consuming message file sending syn start")
    val start = System.currentTimeMillis()
    if (AppStatusManager.isAppInvalid()) return
    if (filePath.isEmpty()) return
    val osnMediaInfo = NativeClassHolder.instance.osnMediaInfo(filePath.toNativeBytes())
    // Failures while preparing or sending are swallowed
    runCatching {
        // A failed cast here is caught by runCatching. The native call above is outside it, so its
        // exceptions still reach the caller.
        val contentDesoDesc = (osnMediaInfo[0] as ByteArray)
        // These returns sit inside the inline runCatching block, so they leave sendFileSync itself
        // and nothing is sent.
        if (!contentDesoDesc.hasContent) return
        val contentFileDesoDescData: ContentFileDesoDescData = SettingRepository.moshi
            .adapter(ContentFileDesoDescData::class.java)
            .fromJson(contentDesoDesc.toText())
            ?: return
        val fileSize: Long = contentFileDesoDescData.fileSize ?: return
        val isGif = filePath.isGifFile()
        val isMultimediaLightStream: Boolean = TransferUtils.isMltFileSize(fileSize)
        val isPhotoA = !isMultimediaLightStream && FeedFileTypeUtils.isImageFile(filePath)
        // isPhotoA is false only for MLT-sized files or non-images, so isPhotoB is true only for
        // an image above the MLT size.
        val isPhotoB = !isPhotoA && FeedFileTypeUtils.isImageFile(filePath)
        // Images and GIFs below the MLT size go through the photo path and skip the native file
        // send.
        if (isPhotoA || (!isMultimediaLightStream && isGif)) {
            MessageRepository.sendPhoto(entityIds, PhotoData(Uri.fromFile(File(filePath)), filePath))
            return
        }
        var desoDescJson = ""
        // The description JSON and the thumbnail are built at the same time. Both are awaited
        // before desoDescJson, width, height or thumb are read.
        val deferredDescJson = async {
            desoDescJson = withContext(Dispatchers.Default) {
                MessageRepository.getDesoDescJson(filePath, contentFileDesoDescData)
            }
        }
        var thumb = ByteArray(0)
        // A 200dp box and an empty thumbnail stay in place unless the isPhotoB branch measures the
        // image.
        var width = 200.dpToPx()
        var height = 200.dpToPx()
        val deferredBytes = async {
            withContext(Dispatchers.Default) {
                if (isPhotoB) {
                    width = filePath.thumbArrayW()
                    height = filePath.thumbArrayH()
                    thumb = filePath.thumbArray()
                } else {
                    thumb = if (isGif) {
                        filePath.thumbArrayByGif()
                    } else {
                        filePath.thumbArray()
                    }
                }
            }
        }
        deferredDescJson.await()
        deferredBytes.await()
        // Each entity gets its own native send, with a one-element id array.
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
                    width, height, thumb, null, chn, 0L, 0L, null, System.currentTimeMillis()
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
                    width, height, thumb, chn, 0L, 0L, null
                )
            }
        }
        delay(20)
        Logger.d("time consuming message file sending syn end:[${System.currentTimeMillis() - start}]ms")
    }
}
