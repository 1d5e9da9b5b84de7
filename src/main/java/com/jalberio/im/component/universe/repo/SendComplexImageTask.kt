/*
 * Shrinks a picked image, builds several encoded versions of it at the same time, describes the
 * post as JSON and hands everything to one native send call. `run` first compresses the file with
 * Luban (GIFs are left as they are) and then starts four IO jobs that fill local byte arrays: raw,
 * HD (1920 bound), thumbnail (240 bound) and preview (480 bound). After waiting for all four, it
 * renumbers the entries of `imageData`, serializes a `FeedDataPost`, and sends the thumbnail plus
 * a two-item array of preview and either HD or raw. The result is true or false from the native
 * return code, false if the image file is gone, and null if the process was killed or an exception
 * escaped.
 */
package com.jalberio.im.component.universe.repo

import android.graphics.Bitmap.CompressFormat
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import imaging.BitmapCompressor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import logging.Logger
import top.zibin.luban.Luban
import java.io.File
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder

/**
 * Takes the image, location and text that go into the post JSON, and passes `entityIds` and
 * `countdown` unchanged to the native send.
 */
class SendComplexImageTask(
    private val imageData: ComplexImgData,
    private val locationData: ComplexLocationData,
    private val text: String,
    private val entityIds: IntArray,
    private val countdown: Int
) {
    /**
     * Null means nothing was attempted or an exception was caught. False means the file was
     * missing or the native code returned a negative value.
     */
    suspend fun run(scope: CoroutineScope): Boolean? {
        if (AppStatusManager.isProcessKilled()) return null
        try {
            val isGif = imageData.raw?.isGif == true
            val startTime = System.currentTimeMillis()
            // The filter returns false for GIFs, so Luban skips them. `ignoreBy(2000)` skips small
            // files, and compressed copies are written to the cache dir.
            val file = Luban.with(WmApp.appContext)
                .load(imageData.realPath)
                .ignoreBy(2000)
                .setTargetDir(WmApp.appContext.cacheDir.absolutePath)
                .filter {
                    !isGif
                }
                .get()
            // `imageData` is changed here, so every read below, including the thumbnail's
            // `imageData.realPath`, uses the compressed copy.
            if (file != null && file.isNotEmpty()) {
                imageData.realPath = file[0].absolutePath
                Logger.debug("sendPhoto compressed file size:${File(imageData.realPath).length()}")
                Logger.debug("sendPhoto compressed time (ms)=${System.currentTimeMillis() - startTime} Thread:${Thread.currentThread().name}")
            }
            val rawStartTime = System.currentTimeMillis()
            val jpg = File(imageData.realPath)
            if (!jpg.exists()) {
                return false
            }
            Logger.debug("isGif : $isGif")
            var rawWidth: Int
            var rawHeight: Int
            var rawJpegBytes: ByteArray? = null
            // The size is read once here and used as the bound input for every scaled decode
            // below.
            val rawArr = BitmapCompressor.getImageSize(jpg.absolutePath)
            rawWidth = rawArr[0]
            rawHeight = rawArr[1]
            // Non-GIF images are re-encoded as JPEG at quality 60, and GIF bytes are copied as
            // they are. `rawJpegBytes` stays null until this job ends.
            val deferredRaw = scope.async(Dispatchers.IO) {
                if (!isGif) {
                    val compressedFormat = CompressFormat.JPEG
                    val newBitmap = BitmapCompressor.decodeBitmap(jpg.absolutePath)
                    val compressQuality = 60
                    rawJpegBytes = BitmapCompressor.compressBitmap(newBitmap, compressedFormat, compressQuality)
                } else {
                    rawJpegBytes = jpg.readBytes()
                }
            }
            Logger.debug("sendPhoto handle raw width:${rawWidth} , rawHeight:${rawHeight} Thread:${Thread.currentThread().name}")
            Logger.debug("sendPhoto handle raw (ms)=${System.currentTimeMillis() - rawStartTime}")

            var hdWidth = rawWidth
            var hdHeight = rawHeight
            var hdJpegBytes: ByteArray? = ByteArray(0)
            // Gives a JPEG at quality 70 with a 1920 bound. Any exception leaves an empty array,
            // so the send still goes ahead without an HD image.
            val deferredHd = scope.async(Dispatchers.IO) {
                try {
                    if (!isGif) {
                        hdJpegBytes =
                            BitmapCompressor.compressBitmap(
                                BitmapCompressor.decodeScaledBitmap(
                                    rawWidth,
                                    rawHeight,
                                    1920,
                                    jpg.absolutePath
                                ),
                                CompressFormat.JPEG,
                                70
                            )
                    } else {
                        hdWidth = 0
                        hdHeight = 0
                    }
                } catch (e: Exception) {
                    Logger.exception(e)
                    hdJpegBytes = ByteArray(0)
                }
            }
            var thumbWidth = rawWidth
            var thumbHeight = rawHeight
            var thumbJpegBytes: ByteArray? = ByteArray(0)
            // The output format comes from the file path through `UrlUtils`, so this thumbnail is
            // not always a JPEG despite the variable name.
            val deferredThumb = scope.async(Dispatchers.IO) {
                try {
                    if (!isGif) {
                        thumbJpegBytes = BitmapCompressor.compressBitmap(
                            BitmapCompressor.decodeThumbnailBitmap(
                                rawWidth,
                                rawHeight,
                                240,
                                imageData.realPath
                            ), UrlUtils.getUrlImageFormat(imageData.realPath), 70
                        )
                    } else {
                        thumbWidth = 0
                        thumbHeight = 0
                    }
                } catch (e: Exception) {
                    Logger.exception(e)
                    thumbJpegBytes = ByteArray(0)
                }
            }

            var preWidth = rawWidth
            var preHeight = rawHeight
            var preJpegBytes: ByteArray? = ByteArray(0)
            // A quality 50 JPEG with a 480 bound. For GIFs the whole file becomes the preview, so
            // animation is kept in the preview slot.
            val deferredPrev = scope.async(Dispatchers.IO) {
                try {
                    if (!isGif) {
                        preJpegBytes = BitmapCompressor.compressBitmap(
                            BitmapCompressor.decodeScaledBitmap(
                                rawWidth,
                                rawHeight,
                                480, jpg.absolutePath
                            ), CompressFormat.JPEG, 50
                        )
                    } else {
                        preWidth = 0
                        preHeight = 0
                        preJpegBytes = jpg.readBytes()
                    }
                } catch (e: Exception) {
                    Logger.exception(e)
                    preJpegBytes = ByteArray(0)
                }
            }

            // Waiting here makes sure each job's writes to the shared variables are finished
            // before they are read. A failure is only logged, and any array still null is sent as
            // empty below.
            try {
                deferredPrev.await()
                deferredThumb.await()
                deferredHd.await()
                deferredRaw.await()
            } catch (e: Exception) {
                Logger.exception(e)
            }

            System.currentTimeMillis()

            val postAdapter = UniverseCommunityRepository.moshi.adapter(FeedDataPost::class.java)
            // GIFs keep their raw entry, other images keep the HD entry
            if (isGif) {
                imageData.pre?.index = 0
                imageData.hd = null
                imageData.raw?.index = 1
            } else {
                imageData.pre?.index = 0
                imageData.hd?.index = 1
                imageData.raw = null
            }
            // This is serialized after the renumbering, so the JSON lists only the two entries
            // that are actually sent.
            val postJson = postAdapter.toJson(
                FeedDataPost(
                    image = imageData,
                    location = locationData,
                    text = text
                )
            )
            // The two branches differ only in the second item of the byte array. `isNonNegative`
            // turns the native return code into the result, so 0 gives true and -1 gives false.
            val result: Boolean =
                if (isGif) {
                    NativeClassHolder.instance.osnChatSendComplex(
                        entityIds,
                        ChatParams.DEFAULT_VALUE,
                        ChatConstants.COMPLEX_MESSAGE_TYPE_POST,
                        -1,
                        stringToUtf8Bytes(postJson),
                        thumbJpegBytes ?: ByteArray(0),
                        intArrayOf(0, 0),
                        arrayOf(preJpegBytes ?: ByteArray(0), rawJpegBytes ?: ByteArray(0)),
                        countdown,
                        0,
                        0, ByteArray(0)
                    ).isNonNegative()
                } else {
                    NativeClassHolder.instance.osnChatSendComplex(
                        entityIds,
                        ChatParams.DEFAULT_VALUE,
                        ChatConstants.COMPLEX_MESSAGE_TYPE_POST,
                        -1,
                        stringToUtf8Bytes(postJson),
                        thumbJpegBytes ?: ByteArray(0),
                        intArrayOf(0, 0),
                        arrayOf(preJpegBytes ?: ByteArray(0), hdJpegBytes ?: ByteArray(0)),
                        countdown,
                        0,
                        0, ByteArray(0)
                    ).isNonNegative()
                }
            Logger.debug("new post send complex result[${result}]")
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }

        return null
    }
}
