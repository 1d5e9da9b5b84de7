/*
 * Provides helpers for local files, media and message attachments. They check that a file exists
 * and has content, read a media file's duration, map file names to icon drawables and copy a
 * content Uri into a local file. They also decide whether a message's or a download item's file
 * can be used, write typed values into one of two MMKV stores, and build transfer progress, speed,
 * packet-loss and ping strings. The availability checks store repository results on the object
 * passed in (mltInfo, mltFilePath, info, filePath, hvsFilePath), so later calls skip the lookup.
 * The top-level format functions only delegate to the Long? and Int? extensions.
 */
@file:JvmName("FileExtKt")
@file:JvmMultifileClass

package com.jalberio.im.component.utils.extension

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import androidx.annotation.DrawableRes
import androidx.annotation.WorkerThread
import app.res2.DrawableIds
import app.res2.StringResourceIds
import com.tencent.mmkv.MMKV
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.isFileExcl
import com.jalberio.im.component.utils.isFileExclx
import com.jalberio.im.component.utils.isFilePdf
import com.jalberio.im.component.utils.isFilePpt
import com.jalberio.im.component.utils.isFilePptx
import com.jalberio.im.component.utils.isFileTxt
import com.jalberio.im.component.utils.isFileVideo
import com.jalberio.im.component.utils.isFileWordDoc
import com.jalberio.im.component.utils.isFileWordDocx
import com.jalberio.im.component.utils.MediaSaver.saveFileToGallery
import Peers.DownloadPathMode
import logging.Logger
import unnamed.LoginRepository
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min

/**
 * The default store is opened as soon as this file's class loads. Its ID is the enum name
 * lowercased with Locale.ROOT, so the ID does not change with the device language.
 */
val defaultKv: MMKV = MMKV.mmkvWithID(KvType.DEFAULT.toString().lowercase(Locale.ROOT))

/**
 * The open-graph store opens lazily, on the first putKv with OPEN_GRAPH or the first
 * clearLegacyPrefs call.
 */
val openGraphKv: MMKV by lazy {
    MMKV.mmkvWithID(KvType.OPEN_GRAPH.toString().lowercase(Locale.ROOT))
}

/**
 * A null byte count is formatted as 0, so null and 0 give the same text: the formatted size
 * followed by "/s".
 */
val Long?.bigFileSpeed
    get() = if (this == null) {
        "${FileCacheManager.formatBinarySize(0)}/s"
    } else {
        "${FileCacheManager.formatBinarySize(this)}/s"
    }

/**
 * The check is true only for an existing file of at least one byte; a null receiver or null path
 * gives false.
 */
fun File?.isNonEmptyFile() = this?.run { exists() && length() > 0L } ?: false
fun String?.isNonEmptyFilePath() = this?.let { File(it).isNonEmptyFile() } ?: false

/**
 * Returns milliseconds, or 0 for a null or empty path or a missing or empty file. It does blocking
 * media I/O, so it must run off the main thread. MediaPlayer gives a first value, and
 * MediaMetadataRetriever then replaces it whenever its calls do not throw.
 */
@WorkerThread
fun String?.getMediaDuration(): Int {
    if (this.isNullOrEmpty()) return 0
    if (!File(this).isNonEmptyFile()) return 0
    var duration = 0
    val player = MediaPlayer()
    try {
        player.setDataSource(Uri.fromFile(File(this)).toString())
        player.prepare()
        duration = player.duration
    } catch (e: Exception) {
        Logger.error(e)
    }
    // stop() can throw IllegalStateException when prepare failed, so it is caught on its own so
    // that reset and release still run.
    try {
        player.stop()
    } catch (e: IllegalStateException) {
        Logger.error(e)
    }
    player.reset()
    player.release()
    var mediaMetadataRetriever = MediaMetadataRetriever()
    try {
        mediaMetadataRetriever.setDataSource(this)
        val duration2 =
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        // This overwrites the MediaPlayer result even when the metadata key is missing, in which
        // case duration becomes 0 here.
        duration = duration2?.toIntOrNull() ?: 0
        Logger.debug("feed new post voice duration [${duration2}ms]")
        mediaMetadataRetriever.release()
        if (duration == 0) {
            mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(Uri.fromFile(File(this)).toString())
            val duration3 =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration = duration3?.toIntOrNull() ?: 0
            Logger.debug("feed new post voice duration [${duration3}ms]")
            mediaMetadataRetriever.release()
        }
    } catch (e: Exception) {
        mediaMetadataRetriever.release()
        // Only an exception whose text contains this code gets the Uri retry. For any other
        // failure the MediaPlayer duration is returned unchanged.
        if (e.toString().contains("0xFFFFFFEA")) {
            try {
                // 路径方式设置数据源失败时改用文件Uri重试
                val mediaMetadataRetriever = MediaMetadataRetriever()
                mediaMetadataRetriever.setDataSource(Uri.fromFile(File(this)).toString())
                val duration3 =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                duration = duration3?.toIntOrNull() ?: 0
                Logger.debug("feed new post voice duration [${duration3}ms]")
                mediaMetadataRetriever.release()
            } catch (e2: Exception) {
                Logger.error(e2)
            }
        }
    }
    return duration
}

@DrawableRes
fun String?.getFileIconRes(): Int {
    // The checks run in order and the first match wins. Names that no check matches get the same
    // ic_unknown icon as null or empty names.
    if (isNullOrEmpty()) return DrawableIds.ic_unknown
    return when {
        this.isFileWordDoc() -> {
            DrawableIds.ic_doc
        }

        this.isFileWordDocx() -> {
            DrawableIds.ic_docx
        }

        this.isFilePdf() -> {
            DrawableIds.ic_pdf
        }

        this.isFilePpt() -> {
            DrawableIds.ic_ppt
        }

        this.isFilePptx() -> {
            DrawableIds.ic_pptx
        }

        this.isFileTxt() -> {
            DrawableIds.ic_txt
        }

        this.isFileExcl() -> {
            DrawableIds.ic_xls
        }

        this.isFileExclx() -> {
            DrawableIds.ic_xlsx
        }

        else -> {
            DrawableIds.ic_unknown
        }
    }
}

/**
 * Reads the display name and size from the first cursor row. It then copies the stream into
 * File(WmApp.userName, name) and returns that path. It returns null when the name is blank, "." or
 * "..", or when copying throws. File(it).name keeps only the last path segment of the display
 * name.
 */
@WorkerThread
fun Uri.copyUriToLocalFile(context: Context): String? {
    val cursor = context.contentResolver.query(this, null, null, null, null)
    val nameIndex = cursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
    cursor.moveToFirst()
    val name = cursor.getString(nameIndex)?.let { File(it).name }
    if (name.isNullOrEmpty() || name == "." || name == "..") {
        cursor.close()
        return null
    }
    val size = cursor.getLong(sizeIndex).toString()
    val userName = WmApp.userName
    val localFile = File(userName, name)
    var inputStream: InputStream? = null
    var fos: FileOutputStream? = null
    try {
        inputStream = context.contentResolver.openInputStream(this)
        fos = FileOutputStream(localFile)
        // available()可能为0，此时使用默认缓冲区大小
        val bufferSize = min(inputStream?.available() ?: 0, 1024 * 1024).takeIf { it > 0 } ?: (8 * 1024)
        val buffer = ByteArray(bufferSize)
        var len = inputStream?.read(buffer) ?: -1
        while (len != -1) {
            fos.write(buffer, 0, len)
            len = inputStream?.read(buffer) ?: -1
        }
        inputStream?.close()
        fos.close()
    } catch (e: Exception) {
        Logger.error(e)
        return null
    } finally {
        inputStream?.close()
        fos?.close()
        cursor.close()
    }
    return localFile.path
}

val Message?.isMessageAvailable
    get(): Boolean {
        // A null message is unavailable. Any message that is not a big file counts as available
        // without a file check.
        this ?: return false
        if (content?.isBigFile == true) {
            if (content?.dataFileMlt?.deleted == true) return false
            if (this.mltInfo == null) {
                mltInfo = DownloadRepository.fetchDownloadInfoByHash(content?.dataFileMlt?.metaDataInfo?.hash)
            }
            // Only a file sent from this device (LoginRepository.deviceId) with no download
            // record is marked deleted.
            if (mltInfo == null && content?.dataFileMlt?.device == LoginRepository.deviceId) {
                // 文件来自当前设备但没有下载记录，标记为已删除
                content?.dataFileMlt?.deleted = true
                return false
            }
            // The full path is fetched once and stored in mltFilePath. SERVED_ONLY is used for
            // files from this device and DOWNLOAD_ONLY for others. The result is true only if that
            // path is a non-empty file.
            if (mltInfo != null) {
                if (mltFilePath.isEmpty()) {
                    mltFilePath =
                        DownloadRepository.fetchDownloadFullPath(content?.dataFileMlt?.metaDataInfo?.hash!!,
                            if (content?.dataFileMlt?.device == LoginRepository.deviceId) DownloadPathMode.SERVED_ONLY else DownloadPathMode.DOWNLOAD_ONLY).orEmpty()
                }
                return mltFilePath.isNonEmptyFilePath()
            }
            // This is reached when there is no download record and the file came from another
            // device.
            return false
        }
        return true
    }

val Message.isMessageFileComplete: Boolean
    get() {
        // The file counts as complete when the shared file exists and its length is at least the
        // expected size. On success, its absolute path is stored in hvsFilePath as a side effect.
        val file = FileCacheManager.getSharedFile(getOffloadedPath(this), getFileName(this))
        if (file.exists() && file.length() >= getFileSize(this)) {
            hvsFilePath = file.absolutePath
        }
        return file.exists() && file.length() >= getFileSize(this)
    }

fun DownloadsListItemData.isDownloadItemReady(): Boolean {
    // The info lookup runs before the hash null check, so it can be called with a null hash. Its
    // result is kept in info, and the path, once resolved, is kept in filePath.
    if (info == null) info = DownloadRepository.fetchDownloadInfoByHash(this.hash)
    val info = info ?: return false
    this.info = info
    if (hash == null) return false

    if (filePath.isEmpty()) {
        val fullPath = DownloadRepository.fetchDownloadFullPath(hash!!) ?: ""
        filePath = fullPath
    }
    return filePath.isNonEmptyFilePath()
}

fun Context.saveToDownloads(
    path: String?, name: String?,
    isSystemScan: Boolean = true,
    isSystemNotify: Boolean = true,
    doneTip: String = "",
): String {
    // A null path or name returns "" without saving. Otherwise the result of saveFileToGallery is
    // returned. For video files, albumName gets the SUCCEEDED_TIPS string in place of doneTip.
    path ?: return ""
    name ?: return ""
    return saveFileToGallery(
        this, path, displayName = name, Environment.DIRECTORY_DOWNLOADS,
        addToAlbum = isSystemScan, showToast = isSystemNotify,
        albumName = if (FileCacheManager.getLastPathSegment(path).isFileVideo()) StringResourceIds.SUCCEEDED_TIPS
            .string() else doneTip,
    )
}

/**
 * 默认写入默认mmkv通道
 * @param key key
 * @param value 值
 * @param kvType mmkv通道
 */
@JvmOverloads
fun putKv(key: String, value: Any?, kvType: KvType = KvType.DEFAULT) {
    Logger.info("kv cache setKV[$key, $value] type[$kvType]")
    val kv =
        when (kvType) {
            KvType.DEFAULT -> {
                defaultKv
            }

            KvType.OPEN_GRAPH -> {
                openGraphKv
            }
        }

    // Values are stored by their runtime type. A Double is narrowed to Float, so 0.1 is stored as
    // a float approximation. Null and unsupported types are logged and dropped, and the early
    // return skips apply().
    when (value) {
        is Long -> {
            kv.putLong(key, value)
        }

        is Int -> {
            kv.putInt(key, value)
        }

        is String -> kv.putString(key, value)
        is Float -> kv.putFloat(key, value)
        is Double -> kv.putFloat(key, value.toFloat())
        is Boolean -> kv.putBoolean(key, value)
        else -> {
            Logger.error("SharedPreferences type error!")
            return
        }
    }.apply()
}

fun clearLegacyPrefs() {
    // 将旧的SharedPreferences导入mmkv后清空
    val sp = WmApp.appContext.getSharedPreferences("sp_jalberio", Context.MODE_PRIVATE)
    // Entries from the legacy "sp_jalberio" preferences are copied into the default store first.
    // The old file is then cleared synchronously with commit().
    defaultKv.importFromSharedPreferences(sp)
    sp.edit().clear().commit()

    // The whole open-graph store is wiped once its total size exceeds three times
    // FileCacheManager.getBinaryMega() bytes.
    if (openGraphKv.totalSize() > 3 * FileCacheManager.getBinaryMega()) {
        openGraphKv.clearAll()
    }
}

/**
 * Long division runs before ceil, so the result is truncated. For example, 1 of 3 gives 100/3 = 33
 * and 2 of 3 gives 66. Either argument being null gives 0.
 */
fun Long?.toPercent(total: Long?) = if (this != null && total != null)
    ceil(((this * 100) / total).toDouble()).toInt()
else 0

/**
 * Packet loss arrives in tenths of a percent, so 15 is shown as "1.5" and null as "0.0". It is
 * inserted into the FILE_PACKET_LOSS template, then "丨" and the ping template are appended.
 */
fun Int?.toPacketLossAndPing(ping: Int?) = StringBuilder().run {
    append(
        String.format(
            Locale.ENGLISH,
            StringResourceIds.FILE_PACKET_LOSS.string(),
            String.format(Locale.ENGLISH, "%.1f", (this@toPacketLossAndPing ?: 0) / 10f),
        ),
    )
    append("丨")
    append(
        String.format(
            Locale.ENGLISH,
            StringResourceIds.FILE_TRANSFER_PING.string(),
            ping
        ),
    )
    toString()
}

fun Long?.toTransferProgress(total: Long?) = StringBuilder().run {
    append(FileCacheManager.formatBinarySize(this@toTransferProgress))
    append(" / ")
    append(FileCacheManager.formatBinarySize(total))
    toString()
}

/**
 * Output has the form "used / total @ speed/s". A null speed shows as zero per second, through
 * bigFileSpeed.
 */
fun Long?.toTransferProgressWithSpeed(total: Long?, speed: Long?) = StringBuilder().run {
    append(FileCacheManager.formatBinarySize(this@toTransferProgressWithSpeed))
    append(" / ")
    append(FileCacheManager.formatBinarySize(total))
    append(" @ ")
    append(speed.bigFileSpeed)
    toString()
}

/**
 * These top-level functions take the value as a plain first argument and only delegate to the
 * extensions above.
 */
fun formatProgress(avail: Long?, total: Long?): String = avail.toTransferProgress(total)

fun formatProgressWithSpeed(avail: Long?, total: Long?, speed: Long?): String = avail.toTransferProgressWithSpeed(total, speed)

fun formatPacketLossAndPing(packetLoss: Int?, ping: Int?): String = packetLoss.toPacketLossAndPing(ping)

/**
 * The property getter, the extension function and the top-level function would all compile to the
 * same static isMessageFileAvailable(Message) signature. The JvmName annotations give the property
 * getter and the top-level function distinct JVM names, and all three return isMessageAvailable.
 */
val Message?.isMessageFileAvailable: Boolean
    @JvmName("isMessageFileAvailableProperty") get() = isMessageAvailable

fun Message?.isMessageFileAvailable(): Boolean = isMessageAvailable

@JvmName("isMessageFileAvailableOf")
fun isMessageFileAvailable(message: Message?): Boolean = message.isMessageAvailable
