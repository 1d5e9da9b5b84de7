/*
 * MessageRepository turns app-level send, fetch, delete and forward requests into
 * NativeClassHolder.instance calls, and turns the JSON bytes those calls return into Message
 * objects. The send methods start on WmApp.appScope or a caller's lifecycleScope with
 * Dispatchers.IO. They loop over the target entity ids, call the native send once for each id with
 * that connection's ttl, and count a non-negative result as success. Payloads are built and read
 * with SettingRepository's shared Moshi. The message-list, single-message and quote lookups pass
 * every parsed Message through fillClientFields, which fills the sender and decoded complex data.
 * Many entry points return early when AppStatusManager.isProcessKilled() reports true.
 */
package com.jalberio.im.component.message.model

import android.net.Uri
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.SparseArray
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.message.data.ComplexBeepayTransactionData
import com.jalberio.im.component.message.data.ComplexData
import com.jalberio.im.component.message.data.ComplexStickerData
import com.jalberio.im.component.message.data.ComplexStickerMeta
import com.jalberio.im.component.message.data.ContentHyperLinkDataText
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.ChatInputLinkPreview
import com.jalberio.im.component.notification.data.WmPushDecodedData
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.wallet.model.BpTransDetail
import app.sticker.StickerRepository
import app.voip.VoipHeartbeat
import Peers.AppConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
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
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.computeThumbnailSize
import com.jalberio.im.component.utils.extension.loadCover
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.isWebRtc
import com.jalberio.im.component.utils.extension.preprocessMentionDataText
import com.jalberio.im.component.utils.extension.showToastOnMain
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import logging.Logger
import app.connection.ConnectionLookup
import imaging.BitmapCompressor
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import kotlinx.coroutines.delay
import java.io.File

object MessageRepository {

    /**
     * Asks the native core for this entity's pending task description and publishes it on
     * LiveEventBus as a WmDesoEvent under "event_mlt_preparing". Any exception is logged and
     * swallowed, so a caller never sees a failure.
     */
    suspend fun messagePrepareTaskExclusive(entity: Int) {
        if (AppStatusManager.isProcessKilled()) {
            return
        }
        try {
            val bytes =
                NativeClassHolder.instance.osnMessagePrepareTaskCurrentEntityExclusive(entity)

            // An empty or all-null reply means there is nothing to announce, so no event is
            // posted.
            if (!bytes.hasNonNullBytes()) {
                return
            }

            val adapter =
                SettingRepository.moshi.adapter(WmDesoEventParams::class.java)

            Logger.d("bubble exclusive json:[${bytes.bytesToString()}]")

            // Moshi's fromJson can return null, for example for the JSON literal null, and the
            // event is still posted with null params in that case.
            val params =
                adapter.fromJson(bytes.bytesToString())

            val event = WmDesoEvent(
                params = params
            )

            // postDelay with 0 posts through the bus's delayed path with no wait, so observers
            // receive it asynchronously rather than inside this call.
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

            if (connectionId.isNullOrEmpty()) {
                return
            }


        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }


    /**
     * Sends a local file to every id in entityIds. Small images and GIFs are rerouted to
     * sendPhoto, while other files go out through the MLT or HVS native send with a description
     * JSON and a thumbnail. Everything runs inside one try, so a failure in any step, including
     * thumbnail loading, stops the send for all remaining targets.
     */
    suspend fun sendFile(path: String, entityIds: IntArray) {
        try {
            if (AppStatusManager.isProcessKilled()) {
                return
            }

            val bytes =
                NativeClassHolder.instance.osnMediaInfo(path.stringToUtf8Bytes())

            // osnMediaInfo returns an array whose first element is the media info JSON. If that
            // element is not a ByteArray, the cast throws and the outer catch logs it.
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


            // Without a size the file cannot be classed by TransferUtils.isMlt, so it is not sent
            // at all.
            if (podsDesData.fileSize == null) {
                return
            }

            // 是否是图片
            val isImageFile = FeedFileTypeUtils.isImage(path)
            // 是否是超大文件
            val isMltImageFile = TransferUtils.isMlt(podsDesData.fileSize!!)
            // Trace of the flags. For a non-MLT GIF, isHvsGifFile is true and isMltFile is false.
            // For an MLT-sized GIF, isHvsGifFile is false and isMltFile is true. For a non-MLT
            // file that FeedFileTypeUtils.isImage accepts, hasMltFile is true.
            val isHvsGifFile = !isMltImageFile && FeedFileTypeUtils.isGifPath(path)
            val isMltFile = !isHvsGifFile && FeedFileTypeUtils.isGifPath(path)
            val hasMltFile = !isMltImageFile && isImageFile

            // Non-MLT GIFs and non-MLT images leave here as photo messages through sendPhoto,
            // which launches its own coroutine. This method returns before that photo send
            // finishes.
            if (isHvsGifFile || hasMltFile) {
                sendPhoto(entityIds ,PhotoData(Uri.fromFile(File(path)), path))
                return
            }

            // 封装描述信息 json
            val jsonDesData = ContentFileDescData(
                File(path).name, podsDesData.duration,
                podsDesData.format, podsDesData.fileSize
            )

            val descJson =
                SettingRepository.moshi.adapter(ContentFileDescData::class.java)
                    .toJson(jsonDesData)

            Logger.d("descJson:[${descJson}]")

            // 创建封面
            val thumbBitmap = loadCover(path)
            // These defaults reach the native send when no thumbnail can be made: no thumbnail
            // bytes and a 200dp by 200dp box.
            var thumbBytes = ByteArray(0)
            var width = dpToPx(200)
            var height = dpToPx(200)

            // Thumbnail sources are tried in order: loadCover's bitmap first, then a Glide decode
            // for images, then a size-overridden Glide decode for MLT GIFs. Other files keep the
            // defaults.
            if (null != thumbBitmap) {
                thumbBytes = BitmapCompressor.compress(thumbBitmap)
                val scaledSize = computeThumbnailSize(
                    thumbBitmap.width, thumbBitmap.height,
                    dpToPx(200),
                    dpToPx(80)
                )
                width = scaledSize.width
                height = scaledSize.height
            } else {
                // 是否是图片
                if (isImageFile) {
                    // submit().get() blocks this IO thread until Glide finishes. If the load
                    // fails, get() throws and the outer catch ends the whole send.
                    val thumbGlideBitmap = Glide.with(WmApp.appContext).asBitmap()
                        .load(path).submit().get()

                    thumbBytes = BitmapCompressor.compress(thumbGlideBitmap, 50)
                    val scaledSize = computeThumbnailSize(
                        thumbGlideBitmap.width, thumbGlideBitmap.height,
                        dpToPx(200), dpToPx(80)
                    )
                    width = scaledSize.width
                    height = scaledSize.height
                } else {
                    // 是否是Gif图片
                    if (isMltFile) {
                        val imageSize = BitmapCompressor.getImageSize(path)

                        // Each side is raised to at least dpToPx(10), so a size read of zero or
                        // less still gives Glide and computeThumbnailSize a usable box.
                        val gifImageWidth = imageSize[0].coerceAtLeast(dpToPx(10))

                        val gifImageHeight =
                            imageSize[1].coerceAtLeast(dpToPx(10))

                        // Unlike the image branch, a failed GIF decode here yields null instead of
                        // aborting, and that null is what goes to BitmapCompressor.compress.
                        val thumbGilfBitmap =
                            kotlin.runCatching {
                                Glide.with(WmApp.appContext).asBitmap()
                                    .override(gifImageWidth, gifImageHeight)
                                    .load(path).submit().get()
                            }.getOrNull()

                        thumbBytes = BitmapCompressor.compress(thumbGilfBitmap, 50)

                        val scaledSize = computeThumbnailSize(
                            gifImageWidth, gifImageHeight,
                            dpToPx(200), dpToPx(80)
                        )
                        width = scaledSize.width
                        height = scaledSize.height
                    }
                }
            }

            // Each target gets its own native send with its own connection ttl, which defaults to
            // 0 when ConnectionLookup has no connection. A failure for one target shows a toast
            // and the loop moves on to the next.
            for (entityId in entityIds) {
                val conn = ConnectionLookup.getConnection(entityId)

                // The MLT call takes one more byte array after the thumbnail and a
                // System.currentTimeMillis() stamp, which the HVS call does not. Both results are
                // reduced to a Boolean through isNonNegative.
                val sendMessageResult = if (isMltImageFile) {
                    NativeClassHolder.instance.osnChatSendFileByMlt(
                        intArrayOf(entityId), ChatConstants.chatType, ChatParams.sendMode, -1, path.stringToUtf8Bytes(),
                        descJson.stringToUtf8Bytes(), width, height, thumbBytes, ByteArray(0),
                        conn?.ttl ?: 0, 0L, 0L, ByteArray(0), System.currentTimeMillis()
                    ).isNonNegative()
                } else {

                    NativeClassHolder.instance.osnChatSendFileByHvs(
                        intArrayOf(entityId), ChatConstants.chatType, ChatParams.sendMode, -1,
                        path.stringToUtf8Bytes(),
                        descJson.stringToUtf8Bytes(), width, height, thumbBytes,
                        conn?.ttl ?: 0, 0, 0, ByteArray(0)
                    ).isNonNegative()
                }


                // Only a successful isMlt send posts the success event; a failure on either path
                // calls showToastOnMain(StringResourceIds.SEND_FAILED).
                if (isMltImageFile) {
                    Logger.d("desc width[${width}],height[${height}]," +
                                " bytes:[${thumbBytes.size}]")

                    if (!sendMessageResult) {
                        showToastOnMain(StringResourceIds.SEND_FAILED)
                    } else {
                        LiveEventBus.get("event_send_mlt_file_succeed", Boolean::class.java)
                            .postDelay(true, 0L)
                    }
                    Logger.d("send mlt file result:[${sendMessageResult}] path:[${path}] bytes size:[${thumbBytes.size}], desc:${descJson}")
                } else {
                    if (!sendMessageResult) {
                        showToastOnMain(StringResourceIds.SEND_FAILED)
                    }
                    Logger.d("send hvs file result:[${sendMessageResult}] path:[${path}] size:[${thumbBytes.size}], desc:${descJson}")
                }
            }
            // Runs once after all targets have been sent, not between them.
            delay(50)
        }
        catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }

    /**
     * A getter, so every access reads SettingRepository.moshi again and all adapters here share
     * that instance's configuration.
     */
    val moshi: Moshi get() = SettingRepository.moshi

    /** Sends a text to one chat; the empty text is refused by the send itself. */
    fun sendText(entityId: Int, text: String) = sendText(intArrayOf(entityId), text)

    /**
     * Launches the sendText(text, entityIds) overload on the application scope's IO dispatcher.
     * The call returns before the send runs and reports no result.
     */
    fun sendText(entityIds: IntArray, text: String) {
        WmApp.appScope.launch(Dispatchers.IO) { this.sendText(text, entityIds) }
    }

    /** Sends a text that quotes [quotedMessage]; without one it is a plain text. */
    fun sendTextEx(entityId: Int, text: String, quotedMessage: Message?) {
        // Without a quote this falls back to a plain text send, so quotedMessage is never null
        // inside sendTextEx(text, entityIds, quotedMessage).
        if (quotedMessage == null) return sendText(entityId, text)
        WmApp.appScope.launch(Dispatchers.IO) { this.sendTextEx(text, intArrayOf(entityId), quotedMessage) }
    }

    /** Sends a long text as a text file (HVS), with its start as the preview. */
    fun sendTextHvs(entityId: Int, text: String, quotedMessage: Message? = null) =
        sendTextHvs(intArrayOf(entityId), text, quotedMessage)

    /**
     * The same text is passed as both of the first two arguments of sendTextHvsIo, on the
     * application scope.
     */
    fun sendTextHvs(entityIds: IntArray, text: String, quotedMessage: Message? = null) {
        WmApp.appScope.launch(Dispatchers.IO) { sendTextHvsIo(text, text, entityIds, quotedMessage) }
    }

    /** A forwarded long text's "@uid" mentions become the members' names, as a parsed message shows them. */
    suspend fun preprocessMentionDataText(text: String): String = text.preprocessMentionDataText()

    /**
     * lifecycleScope is cancelled when the owner is destroyed, so a voice send still running then
     * is cancelled with the screen, unlike the appScope-based sends.
     */
    fun sendVoice(activity: LifecycleOwner, friendId: Int, timeLength: Int, audioPath: String) {
        activity.lifecycleScope.launch(Dispatchers.IO) { sendVoiceIo(friendId, timeLength, audioPath) }
    }

    fun sendFile(entityId: Int, path: String) = sendFile(intArrayOf(entityId), path)

    /**
     * Fire-and-forget: the suspend sendFile(path, entityIds) runs on the application scope and its
     * outcome shows only as toasts or bus events.
     */
    fun sendFile(entityIds: IntArray, path: String) {
        WmApp.appScope.launch(Dispatchers.IO) { sendFile(path, entityIds) }
    }

    /**
     * Same as the application-scope overload, but tied to the owner's lifecycle, so it is
     * cancelled if the owner is destroyed first.
     */
    fun sendFile(activity: LifecycleOwner, entityId: Int, path: String) {
        activity.lifecycleScope.launch(Dispatchers.IO) { sendFile(path, intArrayOf(entityId)) }
    }

    suspend fun sendFileSyn(entityId: Int, path: String) = sendFileSyn(intArrayOf(entityId), path)

    /**
     * coroutineScope makes the caller suspend until sendFileSync, and any coroutines it starts in
     * this scope, complete.
     */
    suspend fun sendFileSyn(entityIds: IntArray, path: String) = coroutineScope { sendFileSync(path, entityIds) }

    /** The description JSON (ContentFileDescData) of a file the core described. */
    fun getDesoDescJson(filePath: String, desc: ContentFileDesoDescData): String =
        moshi.adapter(ContentFileDescData::class.java).toJson(
            ContentFileDescData(File(filePath).name, desc.duration, desc.format, desc.fileSize)
        )

    fun sendPhoto(entityId: Int, photoData: PhotoData) = sendPhoto(intArrayOf(entityId), photoData)

    /**
     * Runs on the application scope like the other sendPhoto overloads.
     */
    fun sendPhoto(activity: LifecycleOwner, entityId: Int, photoData: PhotoData) = sendPhoto(intArrayOf(entityId), photoData)

    /** Sends an image: a small thumbnail, a preview and the file itself as the raw image. */
    fun sendPhoto(entityIds: IntArray, photoData: PhotoData) {
        // A photo message carries three images: a JPEG whose longest side is at most 32px as the
        // thumb, one at most 400px as the preview, and the untouched file bytes with their real
        // width and height.
        WmApp.appScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val file = File(photoData.path)
                if (!file.isFile) return@launch
                // inJustDecodeBounds reads only the header, so the raw size is known without
                // allocating pixels.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, bounds)
                // A failed bounds decode leaves outWidth and outHeight negative. Raising them to 1
                // keeps the divisions below from dividing by zero.
                val rawWidth = bounds.outWidth.coerceAtLeast(1)
                val rawHeight = bounds.outHeight.coerceAtLeast(1)
                // A file that is not a decodable image ends the send here, silently and without a
                // toast.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return@launch
                val preview = scaledJpeg(bitmap, 400)
                val thumb = scaledJpeg(bitmap, 32)
                // The preview size is the raw size fitted into 400px on the longest side, computed
                // in Long so the products cannot overflow Int. For 4000x3000 it is 400x300. For
                // 1080x1920 it is 225x400. For 200x100 it stays 200x100, because coerceAtMost
                // never scales up.
                val previewWidth = if (rawWidth >= rawHeight) 400.coerceAtMost(rawWidth) else (400L * rawWidth / rawHeight).toInt().coerceAtLeast(1)
                val previewHeight = if (rawWidth >= rawHeight) (previewWidth.toLong() * rawHeight / rawWidth).toInt().coerceAtLeast(1) else 400.coerceAtMost(rawHeight)
                // The animated flag comes only from the path check, so a GIF still sends its first
                // frame as thumb and preview while the raw bytes keep the animation.
                val animated = FeedFileTypeUtils.isGifPath(file.absolutePath)
                // file.readBytes() sits inside the loop, so the whole file is read once for each
                // target.
                for (entityId in entityIds) {
                    val ttl = ConnectionLookup.getConnection(entityId)?.ttl ?: 0
                    val ret = NativeClassHolder.instance.osnChatSendPhoto(
                        intArrayOf(entityId), ChatParams.DEFAULT, ChatConstants.DEFAULT, -1,
                        0, animated, thumb, preview, previewWidth, previewHeight,
                        ByteArray(0), 0, 0, file.readBytes(), rawWidth, rawHeight,
                        ttl, 0L, 0L, ByteArray(0)
                    )
                    // A failed target only shows a toast. The loop goes on to the remaining
                    // targets.
                    if (!ret.isNonNegative()) showToastOnMain(StringResourceIds.SEND_FAILED)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Shrinks bitmap so its longer side is at most maxSide and encodes it as JPEG at quality 80.
     * If the bitmap is already that small, it is encoded at its own size.
     */
    private fun scaledJpeg(bitmap: Bitmap, maxSide: Int): ByteArray {
        val scale = maxSide.toFloat() / maxOf(bitmap.width, bitmap.height)
        // The scale factor is maxSide divided by the longer side. For 4000x3000 with maxSide 400
        // the factor is 0.1, giving 400x300. With maxSide 32 it is 0.008, giving 32x24. Each side
        // is floored at 1px.
        val scaled = if (scale >= 1f) bitmap else Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true
        )
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
        return out.toByteArray()
    }

    /** Sends a complex message (sticker, link preview, payment) given as ComplexData. */
    private fun sendComplex(entityIds: IntArray, data: ComplexData, quoted: Message? = null): Boolean {
        // The JSON is built once and the same bytes go to every target. Only the ttl differs per
        // target.
        val json = moshi.adapter(ComplexData::class.java).toJson(data)
        var sent = false
        for (entityId in entityIds) {
            val ttl = ConnectionLookup.getConnection(entityId)?.ttl ?: 0
            // The native call is on the left of `||` so it runs for every target. With `sent`
            // first, the first success would short-circuit the sends to every later target. The
            // result is true if any target succeeded.
            sent = NativeClassHolder.instance.osnChatSendComplex(
                intArrayOf(entityId), ChatParams.DEFAULT, ChatConstants.DEFAULT, -1,
                json.stringToUtf8Bytes(), ByteArray(0), IntArray(0), arrayOf(), ttl,
                quoted?.timeStamp ?: 0L, quoted?.msgCrc ?: 0L, quoted?.uid?.stringToUtf8Bytes() ?: ByteArray(0)
            ).isNonNegative() || sent
        }
        return sent
    }

    /**
     * The send result from sendComplex is dropped. Failures only reach the log, through the catch.
     */
    fun sendSticker(entityIds: IntArray, sticker: StickerQueryStickerInfo) {
        WmApp.appScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                sendComplex(
                    entityIds, ComplexData(
                        type = 5,
                        sticker = ComplexStickerData(
                            stickerId = sticker.stickerId,
                            meta = ComplexStickerMeta(stickerName = sticker.stickerName, tags = sticker.tags)
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Wraps the transaction's seqid, token and amount in ComplexData. As with stickers, the
     * Boolean result of sendComplex is not passed on.
     */
    fun sendBeepayTransInfo(entityId: Int, detail: BpTransDetail) {
        WmApp.appScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                sendComplex(
                    intArrayOf(entityId), ComplexData(
                        type = 2,
                        transaction = ComplexBeepayTransactionData(seqId = detail.seqid, token = detail.token, amount = detail.amount)
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /** A link preview: the picked image, the text and the page title; a plain text when the image is gone. */
    suspend fun sendLinkPreview(
        peerId: Int,
        urlText: String,
        title: String,
        sourceImagePath: String,
        quoted: Message? = null
    ): Boolean? = coroutineScope {
        // The suspending scope is handed to run, so any coroutine it starts in that scope finishes
        // before sendLinkPreview returns its result.
        SendLinkPreviewDispatch(ComplexImgData(realPath = sourceImagePath), urlText, title, intArrayOf(peerId), quoted).run(this)
    }

    /**
     * Always sends without a quote, and takes the title and image path from the preview the input
     * bar holds.
     */
    suspend fun sendLinkPreviewTextEx(peerId: Int, text: String, preview: ChatInputLinkPreview): Boolean? =
        sendLinkPreview(peerId, text, preview.title, preview.imagePath)

    fun sendHyperLink(entityId: Int, link: String, linkable: Boolean?, desc: String?, name: String?, type: String?): Boolean =
        sendHyperLink(intArrayOf(entityId), link, linkable, desc, name, type)

    /** A link card: the link, and its kind and texts as ContentHyperLinkDataText JSON. */
    fun sendHyperLink(entityIds: IntArray, link: String, linkable: Boolean?, desc: String?, name: String?, type: String?): Boolean {
        // Runs on the caller's thread, unlike the coroutine-based sends, and returns true if at
        // least one target accepted the link. Any exception gives false.
        if (AppStatusManager.isProcessKilled()) return false
        return try {
            val text = moshi.adapter(ContentHyperLinkDataText::class.java)
                .toJson(ContentHyperLinkDataText(linkable = linkable, desc = desc, name = name, type = type))
            var sent = false
            for (entityId in entityIds) {
                val ttl = ConnectionLookup.getConnection(entityId)?.ttl ?: 0
                // Same ordering as in sendComplex: the send is evaluated before `|| sent`, so
                // every target is tried.
                sent = NativeClassHolder.instance.osnChatSendHyperLink(
                    intArrayOf(entityId), ChatParams.DEFAULT, ChatConstants.DEFAULT, -1,
                    text.stringToUtf8Bytes(), link.stringToUtf8Bytes(), ttl, 0L, 0L, ByteArray(0)
                ).isNonNegative() || sent
            }
            sent
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            false
        }
    }

    fun sendLocation(
        entityId: Int, latitude: Double, longitude: Double, altitude: Double,
        preview: ByteArray, previewWidth: Int, previewHeight: Int, desc: String
    ): Boolean {
        // Synchronous, with a single target. The ttl comes from that target's connection, or 0 if
        // it has none.
        if (AppStatusManager.isProcessKilled()) return false
        val ttl = ConnectionLookup.getConnection(entityId)?.ttl ?: 0
        return NativeClassHolder.instance.osnChatSendLocation(
            intArrayOf(entityId), ChatParams.DEFAULT, ChatConstants.DEFAULT, -1,
            latitude, longitude, altitude, preview, previewWidth, previewHeight,
            desc.stringToUtf8Bytes(), ttl, 0L, 0L, ByteArray(0)
        ).isNonNegative()
    }

    /**
     * Messages of a chat with timestampTo <= time <= timestampFrom, the newest [sizeLimit] of them,
     * oldest first; null when the core gives none.
     */
    fun fetchMessageList(
        entityId: Int,
        timestampFrom: Long,
        timestampTo: Long,
        sizeLimit: Int,
        mediaFilter: Boolean = false,
        fromGroup: Boolean = false,
        fromUniverseCommunity: Boolean = false,
        timeStamp: Long = 0L,
        isUp: Boolean = true
    ): List<Message>? {
        // The result is null when the process is marked killed, when the core returns nothing and
        // when the JSON parses to null. Only a real list is returned.
        if (AppStatusManager.isProcessKilled()) return null
        val bytes = NativeClassHolder.instance.osnChatGetHistory(entityId, timestampFrom, timestampTo, sizeLimit, mediaFilter)
        if (!bytes.hasNonNullBytes()) return null
        val list = parseMessageList(bytes.bytesToString()) ?: return null
        // These flags come from the caller, not from the JSON, so every message in one fetch gets
        // the same values.
        list.forEach {
            it.fromGroup = fromGroup
            it.fromSpace = fromUniverseCommunity
        }
        if (timeStamp > 0L) Logger.d("fetchMessageList entity[$entityId] size[${list.size}] up[$isUp] in ${System.currentTimeMillis() - timeStamp}ms")
        // Messages with no timestamp sort as 0, which puts them first.
        return list.sortedBy { it.timeStamp ?: 0L }
    }

    /**
     * Built once, so each parseMessageList call gets its List<Message> adapter without rebuilding
     * the type.
     */
    private val messageListType = Types.newParameterizedType(List::class.java, Message::class.java)

    /**
     * Every parsed message goes through fillClientFields before the list is returned, so callers
     * always get sender and complex fields filled.
     */
    private fun parseMessageList(json: String): List<Message>? =
        moshi.adapter<List<Message>>(messageListType).fromJson(json)?.onEach { fillClientFields(it) }

    /** The fields the client keeps beside the JSON: who sent it (uid, contact, own or not) and the complex data its JSON holds (a call's record or signal: its call data). */
    fun fillClientFields(message: Message) {
        // The embedded JSON is parsed into complexData. A parse error or missing JSON leaves
        // complexData null instead of failing the whole message.
        message.content?.dataComplexRaw?.let { c -> c.complexData = runCatching { moshi.adapter(ComplexData::class.java).fromJson(c.json.orEmpty()) }.getOrNull() }
        // Call messages, found by action or by isWebRtc, have their call data decoded by
        // VoipHeartbeat after complexData is set.
        if (message.action == ChatConstants.ACTION_VOIP || message.isWebRtc()) VoipHeartbeat.decodeComplexData(message)
        // a mention goes out as "@" and the member's uid; the bubble shows the member's name
        if (message.text().contains("@")) message.setText(runBlocking { message.text().preprocessMentionDataText() })
        // A message without a sender keeps its parsed fields. Ownership, contact and name are left
        // as they are.
        val sender = message.sender ?: return
        // Ownership is decided only by comparing the sender with AppConstants.selfId.
        message.isSendingMessage = sender == AppConstants.selfId
        val contact = ConnectionRepository.fetchContactInfo(sender)
        // With no known contact, uid, senderContact and senderName keep whatever the JSON gave.
        if (contact != null) {
            message.senderContact = contact
            message.uid = contact.uid.orEmpty()
            message.senderName = RelationUtils.getContactDisplayName(contact)
        }
    }

    /**
     * Same enrichment as list parsing, for one message. It returns null when Moshi yields null.
     */
    fun parseSingleMessage(json: String): Message? =
        moshi.adapter(Message::class.java).fromJson(json)?.also { fillClientFields(it) }

    /**
     * Greeting lists use the same parser, so they get the same client fields.
     */
    fun parseGreetingMessageList(json: String): List<Message>? = parseMessageList(json)

    fun messageToJson(message: Message): String = moshi.adapter(Message::class.java).toJson(message)

    /**
     * Push payloads skip fillClientFields. Only the JSON fields are set.
     */
    fun parsePushData(json: String): WmPushDecodedData? = moshi.adapter(WmPushDecodedData::class.java).fromJson(json)

    /**
     * android.util.Base64 throws IllegalArgumentException on bad Base64, and this method does not
     * catch it.
     */
    fun parsePushDataBase64(base64: String): WmPushDecodedData? =
        parsePushData(String(Base64.decode(base64, Base64.DEFAULT), Charsets.UTF_8))

    /** The message a quote points to, looked up by chat, time, sender uid and crc. */
    fun fetchQuotedMessageByAddress(chat: Int, timeStamp: Long?, senderUid: String?, msgCrc: Long?): Message? {
        // Missing arguments become 0 or empty bytes before the native search. Empty results give
        // null.
        if (AppStatusManager.isProcessKilled()) return null
        val bytes = NativeClassHolder.instance.osnChatSearchHistoryByAddress(
            chat, timeStamp ?: 0L, senderUid.orEmpty().stringToUtf8Bytes(), msgCrc ?: 0L
        )
        if (!bytes.hasNonNullBytes()) return null
        return parseSingleMessage(bytes.bytesToString())
    }

    /**
     * Fills the quoted message of [message] from the history of [chat] when it is not there yet
     * ([fetch]), and marks the quote of a message that is gone as recalled ([markMissing]).
     */
    fun preprocessQuote(fetch: Boolean, markMissing: Boolean, message: Message, chat: Int) {
        // Messages without a quote are left alone.
        val quote = message.content?.quote ?: return
        // A quote whose crc is missing or not positive is not looked up.
        if ((quote.msgCrc ?: 0L) <= 0L) return
        // The lookup runs only when fetching is asked for and the quoted message has no content
        // yet, so a quote that is already filled is never searched again.
        if (!fetch || quote.quotedMessage?.content != null) return
        val found = fetchQuotedMessageByAddress(chat, quote.timestamp, quote.senderUid, quote.msgCrc)
        if (found != null) {
            quote.quotedMessage = found
        } else if (markMissing) {
            quote.quotedMessage = Message(chat = chat, timeStamp = quote.timestamp, msgCrc = quote.msgCrc, recalled = true)
        }
    }

    /** Messages up to [time] count as read. */
    fun markAsRead(entityId: Int, time: Long) {
        if (AppStatusManager.isProcessKilled()) return
        // The native call returns the number of messages still unread, and that number is only
        // logged.
        val unread = NativeClassHolder.instance.osnChatSetLastReadTime(entityId, time)
        Logger.d("mark as read entity[$entityId] time[$time] unread left[$unread]")
    }

    /** Recalls one's own message; the other side removes it too. */
    fun recallMessage(sessionId: Int, timeStamp: Long?, crc: Long?, key: String?): Boolean {
        if (AppStatusManager.isProcessKilled()) return false
        // Null time and crc become 0, and a null key becomes empty bytes, before the revoke is
        // sent.
        return NativeClassHolder.instance.osnChatSendRevoke(
            sessionId, ChatParams.DEFAULT, -1, timeStamp ?: 0L, crc ?: 0L, key.orEmpty().stringToUtf8Bytes()
        ).isNonNegative()
    }

    /**
     * Returns the same instance it was given, so a caller can chain on the deleted message.
     */
    fun deleteMessage(message: Message): Message {
        MessageRepositoryDeleteMessage(message).run()
        return message
    }

    fun deleteMessageAsync(message: Message) {
        WmApp.appScope.launch(Dispatchers.IO) { deleteMessage(message) }
    }

    /** Deletes the chosen messages, grouped by any key; hands the same groups back. */
    fun deleteMessages(entityId: Int, array: SparseArray<ArrayList<Message>>): SparseArray<ArrayList<Message>> {
        // Messages whose chat is null or -1 get entityId written into them before deletion, so the
        // caller's objects are changed.
        for (i in 0 until array.size()) {
            array.valueAt(i).forEach { message ->
                if (message.chat == null || message.chat == -1) message.chat = entityId
                deleteMessage(message)
            }
        }
        // The same SparseArray is returned, holding the messages with any chat values just filled
        // in.
        return array
    }

    /** Forwards one message of chat [from] to [entityId], with that chat's disappearing time. */
    fun forward(from: Int, entityId: Int, timestamp: Long, crc: Long): Boolean {
        // The ttl is that of the destination chat, not the source, so the forwarded copy follows
        // the target's disappearing setting.
        val ttl = ConnectionLookup.getConnection(entityId)?.ttl ?: 0
        return NativeClassHolder.instance.osnChatForward(from, timestamp, crc, intArrayOf(entityId), ttl)
    }

    fun forward(from: Int, entityIds: IntArray, timestamp: Long, crc: Long) =
        MessageRepositoryForward(entityIds, from, timestamp, crc).run()

    fun forwardMessagesToContacts(messages: List<Message>, contacts: List<Contact>): Boolean {
        // Contacts without a peerId are dropped.
        val ids = contacts.mapNotNull { it.peerId }.toIntArray()
        var sent = false
        // Messages are forwarded oldest first, with a missing timestamp counting as 0, and a
        // message with no chat is skipped. The result is true if any single forward succeeded.
        messages.sortedBy { it.timeStamp ?: 0L }.forEach { message ->
            val from = message.chat ?: return@forEach
            // forward sits on the left of `||`, so every contact gets every message even after a
            // success.
            ids.forEach { sent = forward(from, it, message.timeStamp ?: 0L, message.msgCrc ?: 0L) || sent }
        }
        return sent
    }

    fun forwardMessagesToGroups(messages: List<Message>, contacts: List<Contact>, isSpaceTabSelected: Boolean, fromEntityId: Int): Boolean {
        // On the space tab, communities where isBannedInCommunity is true are removed. A contact
        // without a peerId is checked as -1.
        val targets = if (isSpaceTabSelected) contacts.filter { !UniverseCommunityRepository.isBannedInCommunity(it.peerId ?: -1) } else contacts
        var sent = false
        messages.forEach { message ->
            val from = message.chat ?: fromEntityId
            targets.mapNotNull { it.peerId }.forEach {
                sent = forward(from, it, message.timeStamp ?: 0L, message.msgCrc ?: 0L) || sent
            }
        }
        return sent
    }

    /** Asks the core for the large-file task of this chat on the screen's scope. */
    fun messagePrepareTaskExclusive(owner: LifecycleOwner, entity: Int) {
        // Tied to the owner's lifecycle, so the request is dropped if the owner is destroyed
        // before it runs.
        owner.lifecycleScope.launch(Dispatchers.IO) { messagePrepareTaskExclusive(entity) }
    }

    fun messagePrepareTaskAbort(entity: Int?, handle: Long?) {
        // An abort needs both the entity and the handle. If either is missing, the call does
        // nothing.
        if (entity == null || handle == null) return
        NativeClassHolder.instance.osnMessagePrepareTaskAbort(entity, handle)
    }

    /** Average colour (RGBA) of a region of an RGBA bitmap. */
    fun mediaAverageColor(
        width: Int, height: Int, stride: Int, bpp: Int, data: ByteArray,
        regionX: Int, regionY: Int, regionWidth: Int, regionHeight: Int
    ): Int = NativeClassHolder.instance.osnMediaAverageColor(
        width, height, stride, bpp, data, regionX, regionY, regionWidth, regionHeight, 0
    )

    fun mediaSuggestColor(themeColorRgba: Int, backgroundColorRgba: Int): Int =
        NativeClassHolder.instance.osnMediaSuggestColor(themeColorRgba, backgroundColorRgba)

    /**
     * Stored in this singleton for the lifetime of the process, and replaced by each
     * setStickerRepo call.
     */
    private var stickerRepo: StickerRepository? = null

    fun setStickerRepo(repo: StickerRepository) {
        stickerRepo = repo
    }
}
