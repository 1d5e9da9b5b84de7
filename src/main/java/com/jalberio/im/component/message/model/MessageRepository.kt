package com.jalberio.im.component.message.model

import android.net.Uri
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.message.data.ContentFileDescData
import com.jalberio.im.component.message.data.ContentFileDesoDescData
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.notification.data.WmDesoEventParams
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.isMlt
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.calculateThumbnailSize
import com.jalberio.im.component.utils.extension.createThumbnail
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isImagePath
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.notifySendResult
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import logging.Logger
import app.connection.ConnectionLookup
import pd.BitmapCompressor
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import kotlinx.coroutines.delay
import java.io.File

object MessageRepository {

    suspend fun messagePrepareTaskExclusive(entity: Int) {
        // Returns silently once the process is marked killed, so no native call is made.
        if (AppStatusManager.isProcessKilled()) {
            return
        }
        try {
            val bytes =
                NativeClassHolder.instance.osnMessagePrepareTaskCurrentEntityExclusive(entity)

            // Nothing is posted when the native layer returns no non-null bytes.
            if (!bytes.hasNonNullBytes()) {
                return
            }

            val adapter =
                SettingRepository.moshi.adapter(WmDesoEventParams::class.java)

            Logger.d("bubble exclusive json:[${bytes.bytesToString()}]")

            // fromJson returns null for a JSON null, and that null is passed on as params.
            val params =
                adapter.fromJson(bytes.bytesToString())

            val event = WmDesoEvent(
                params = params
            )

            // A zero delay still delivers through the bus rather than calling receivers directly.
            LiveEventBus.get("event_mlt_preparing", WmDesoEvent::class.java).postDelay(event, 0)

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }


    suspend fun sendCloudFile() {
        if (AppStatusManager.isProcessKilled()) {
            return
        }
        try {
            val connectionId =
                NativeClassHolder.instance.osnUserKvs4SK()?.bytesToString()

            // A null or empty connection id ends the call with nothing sent.
            if (connectionId.isNullOrEmpty()) {
                return
            }


        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }


    suspend fun sendFile(path: String, entityIds: IntArray) {
        try {
            if (AppStatusManager.isProcessKilled()) {
                return
            }

            val bytes =
                NativeClassHolder.instance.osnMediaInfo(path.stringToUtf8Bytes())

            // The first element must be a ByteArray; any other type throws ClassCastException,
            // which the outer catch swallows.
            val mediaInfoBytes = bytes[0] as ByteArray

            if (!mediaInfoBytes.hasNonNullBytes()) {
                return
            }

            val adapter =
                SettingRepository.moshi.adapter(ContentFileDesoDescData::class.java)

            val podsDesData =
                adapter.fromJson(mediaInfoBytes.bytesToString())

            if (podsDesData == null) {
                return
            }


            // fileSize is required because it decides the isMlt path and goes into the description
            // JSON.
            if (podsDesData.fileSize == null) {
                return
            }

            // 是否是图片
            val isImageFile = path.isImagePath()
            // 是否是超大文件
            val isMltImageFile = isMlt(podsDesData.fileSize)
            // isHvsGifFile is true only for a GIF whose size isMlt rejects. isMltFile is then true
            // only for a GIF that isMlt accepts. Example: a small GIF sets isHvsGifFile, a large
            // one sets isMltFile.
            val isHvsGifFile = !isMltImageFile && FeedFileTypeUtils.isGifPath(path)
            val isMltFile = !isHvsGifFile && FeedFileTypeUtils.isGifPath(path)
            val hasMltFile = !isMltImageFile && isImageFile

            // Small images and small GIFs go through sendPhoto and never reach the file-send path
            // below.
            if (isHvsGifFile || hasMltFile) {
                sendPhoto(entityIds ,PhotoData(Uri.fromFile(File(path)), path))
                return
            }

            // 封装描述信息 json
            val jsonDesData = ContentFileDescData(
                FileCacheManager.instance.getLastPathSegment(path), podsDesData.duration,
                podsDesData.format, podsDesData.fileSize
            )

            val descJson =
                SettingRepository.moshi.adapter(ContentFileDescData::class.java)
                    .toJson(jsonDesData)

            Logger.d("descJson:[${descJson}]")

            // 创建封面
            val thumbBitmap = path.createThumbnail()
            // With no thumbnail at all, an empty byte array and a 200dp square are sent.
            var thumbBytes = ByteArray(0)
            var width = dpToPx(200)
            var height = dpToPx(200)

            if (null != thumbBitmap) {
                thumbBytes = BitmapCompressor.compress(thumbBitmap)
                val scaledSize = thumbBitmap.width.calculateThumbnailSize(
                    thumbBitmap.height,
                    dpToPx(200),
                    dpToPx(80)
                )
                width = scaledSize.width
                height = scaledSize.height
            } else {
                // 是否是图片
                if (isImageFile) {
                    // submit().get() blocks until Glide finishes; a load failure here throws and
                    // aborts the whole send, unlike the GIF branch below.
                    val thumbGlideBitmap = Glide.with(WmApp.deviceId).asBitmap()
                        .load(path).submit().get()

                    thumbBytes = BitmapCompressor.compress(thumbGlideBitmap, 50)
                    val scaledSize = thumbGlideBitmap.width.calculateThumbnailSize(
                        thumbGlideBitmap.height,
                        dpToPx(200), dpToPx(80)
                    )
                    width = scaledSize.width
                    height = scaledSize.height
                } else {
                    // 是否是Gif图片
                    if (isMltFile) {
                        val imageSize = BitmapCompressor.getImageSize(path)

                        // Each side has a 10dp minimum, so a zero size read from the file still
                        // gives Glide a positive override.
                        val gifImageWidth = imageSize[0].coerceAtLeast(dpToPx(10))

                        val gifImageHeight =
                            imageSize[1].coerceAtLeast(dpToPx(10))

                        // A failed GIF decode leaves the bitmap null instead of aborting, so
                        // compress receives null.
                        val thumbGilfBitmap =
                            kotlin.runCatching {
                                Glide.with(WmApp.deviceId).asBitmap()
                                    .override(gifImageWidth, gifImageHeight)
                                    .load(path).submit().get()
                            }.getOrNull()

                        thumbBytes = BitmapCompressor.compress(thumbGilfBitmap, 50)

                        // Display size comes from the clamped GIF dimensions, not from the decoded
                        // bitmap.
                        val scaledSize = gifImageWidth.calculateThumbnailSize(
                            gifImageHeight,
                            dpToPx(200), dpToPx(80)
                        )
                        width = scaledSize.width
                        height = scaledSize.height
                    }
                }
            }

            // Each entity gets its own send call with a one-element array. A missing connection
            // sends connection id 0.
            for (entityId in entityIds) {
                val conn = ConnectionLookup.instance.getConnection(entityId)

                val sendMessageResult = if (isMltImageFile) {
                    NativeClassHolder.instance.osnChatSendFileByMlt(
                        intArrayOf(entityId), ChatConstants.chatType, ChatParams.sendMode, -1, path.stringToUtf8Bytes(),
                        descJson.stringToUtf8Bytes(), width, height, thumbBytes, null,
                        conn?.connectionId ?: 0, 0L, 0L, null, System.currentTimeMillis()
                    ).isNonNegative()
                } else {

                    NativeClassHolder.instance.osnChatSendFileByHvs(
                        intArrayOf(entityId), ChatConstants.chatType, ChatParams.sendMode, -1,
                        path.stringToUtf8Bytes(),
                        descJson.stringToUtf8Bytes(), width, height, thumbBytes,
                        conn?.connectionId ?: 0, 0, 0, null
                    ).isNonNegative()
                }


                // Only a successful isMlt send posts the success event; a failure on either path
                // calls notifySendResult(false).
                if (isMltImageFile) {
                    Logger.d("desc width[${width}],height[${height}]," +
                                " bytes:[${thumbBytes.size}]")

                    if (!sendMessageResult) {
                        notifySendResult(false)
                    } else {
                        LiveEventBus.get("event_send_mlt_file_succeed", Boolean::class.java)
                            .postDelay(true, 0L)
                    }
                    Logger.d("send mlt file result:[${sendMessageResult}] path:[${path}] bytes size:[${thumbBytes.size}], desc:${descJson}")
                } else {
                    if (!sendMessageResult) {
                        notifySendResult(false)
                    }
                    Logger.d("send hvs file result:[${sendMessageResult}] path:[${path}] size:[${thumbBytes.size}], desc:${descJson}")
                }
            }
            // The 50ms pause runs once after all entities, not per send.
            delay(50)
        }
        catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
