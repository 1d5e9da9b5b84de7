/*
 * Checks whether cached message and download files exist and are complete, formats sizes and
 * progress, and copies files out of app storage into a public downloads location. The big-file and
 * download-list checks look up download info and a full path in DownloadRepository by hash. They
 * store what they find on the object, so later calls skip the lookup. The save helpers reject
 * names that contain directory parts before building a destination File. They then either hand off
 * to copyPrivateToDownload or copy on a background coroutine and notify the media scanner.
 */
@file:JvmName("FileExtKt")
@file:JvmMultifileClass

package com.jalberio.im.component.utils.extension

import Peers.DownloadPathMode
import logging.Logger
import com.jalberio.im.component.utils.FileCacheManager
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap

import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.copyPrivateToDownload

import java.io.File

import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.LoginRepository

/**
 * 是否为不含目录部分的单一文件名
 */
private fun isPlainFileName(name: String): Boolean {
    // File(name).name keeps only the last path segment, so it equals name only when there is no
    // separator: "a/b.txt" gives "b.txt" and is rejected. "." and ".." have no separator, so they
    // are excluded explicitly.
    return name.isNotEmpty() && name != "." && name != ".." && File(name).name == name
}

fun bandWidth(bandWidth: Long?): String {
    // A null bandwidth is formatted as zero before the "/s" suffix is added.
    return "${FileCacheManager.formatBinarySize(bandWidth ?: 0L)}/s"
}

/**
 * 文件路径是否存在
 */
fun String?.fileValid(): Boolean {
    if (this == null) return false
    // Only existence is checked, so an empty file or a directory also counts as valid here, unlike
    // the File overload below.
    return File(this).exists()
}

/**
 * 文件是否有效(存在且非空)
 */
fun File?.fileValid(): Boolean {
    if (this == null) return false
    // A zero-byte file is treated as invalid.
    return exists() && length() > 0
}

/**
 * hvs文件是否有效(存在且大小不小于消息文件大小)
 */
fun Message.hvsFileValid(): Boolean {
    // The file counts only when it is at least the message's declared size, so a partially written
    // copy is rejected. On success its absolute path is stored in hvsFilePath as a side effect.
    val file = FileCacheManager.getSharedFile(getOffloadedPath(this), getFileName(this))
    if (file.exists() && file.length() >= getFileSize(this)) {
        hvsFilePath = file.absolutePath
    }
    return file.exists() && file.length() >= getFileSize(this)
}

/**
 * 下载进度
 */
fun Long?.mltFileProcess(total: Long?): Int {
    // The division is on Doubles, so ceil rounds up: 50 of 300 gives 5000 / 300 = 17. A total of
    // zero gives 0.
    return if (this != null && total != null && total != 0L) ceil(100.0 * this / total).toInt() else 0
}


/**
 * mlt文件是否有效
 */
fun Message?.mltFileValid(): Boolean {
    if (this == null) return false
    // Messages that are not big files pass without any file check.
    if (content?.isBigFile != true) return true
    if (content?.dataFileMlt?.deleted == true) return false
    //发送方删除本地文件
    if (mltInfo == null) {
        val deviceId = this.content?.dataFileMlt?.device
        // If no download info is cached and this device sent the file, the file is marked deleted
        // on the content. Later calls then stop at the deleted check above.
        if (deviceId == LoginRepository.deviceId) {
            this.content?.dataFileMlt?.deleted = true
            return false
        }
    }

    if (mltInfo == null) {
        // The info is fetched lazily by hash and kept on the message.
        mltInfo = DownloadRepository.fetchDownloadInfoByHash(this.content?.dataFileMlt?.metaDataInfo?.hash)
    }

    return if (mltInfo == null) {
        false
    } else {
        if (mltFilePath.isEmpty()) {
            // An empty path means it has not been resolved yet. A failed lookup is stored as "",
            // so it is retried on the next call. The !! throws if the hash is null at this point.
            mltFilePath = DownloadRepository.fetchDownloadFullPath(this.content?.dataFileMlt?.metaDataInfo?.hash!!) ?: ""
        }
        // From here on, validity means only that the resolved path exists.
        mltFilePath.fileValid()
    }
}

/**
 * mlt文件是否有效
 */
fun DownloadsListItemData.mltFileValid(): Boolean {
    if (info == null) {
        // As with messages, the info is fetched once and cached on the item.
        info = DownloadRepository.fetchDownloadInfoByHash(hash)
    }
    return if (info != null) {
        info = this.info
        if (hash != null) {
            if (filePath.isEmpty()) {
                val mode = if (from == 2) DownloadPathMode.SERVED_ONLY else DownloadPathMode.DOWNLOAD_ONLY
                filePath = DownloadRepository.fetchDownloadFullPath(this.hash!!)
                    ?: ""
            }
            // Only existence is checked; the size is not compared.
            filePath.fileValid()
        } else {
            false
        }
    } else {
        false
    }
}

/**
 * 保存文件到Download系统目录
 */
fun saveMediaFileToGallery2(
    context: Context,
    path: String?,
    name: String?,
    needToast: Boolean = true,
    needAlbum: Boolean = true,
    toastContent: String = ""
): String {
    if (path == null) {
        return ""
    }
    if (name == null) {
        return ""
    }
    // A null path, a null name or a null copy result all become "", so callers test for emptiness.
    return copyPrivateToDownload(context, path, name, Environment.DIRECTORY_DOWNLOADS, needToast, needAlbum, toastContent) ?: ""
}

fun saveMediaFileMltToGallery(
    context: Context,
    path: String?,
    name: String?
) {
    if (path == null) {
        return
    }
    if (name == null) {
        return
    }

    // Validating the name keeps the destination directly inside the WmApp.channelId directory.
    if (!isPlainFileName(name)) {
        toastFailed()
        return
    }

    val originFile = File(path)
    val destinyFile = File(WmApp.channelId, name)
    WmApp.appScope.launch {
        try {
            withContext(Dispatchers.IO) {
                // Passing true overwrites an existing file of the same name; 81920 is the copy
                // buffer size in bytes.
                originFile.copyTo(destinyFile, true, 81920)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                toastFailed()
            }
            Logger.error(e)
            return@launch
        }
        withContext(Dispatchers.Main) {
            toast("Saved to:${destinyFile.absolutePath}")
        }
        val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(destinyFile.absolutePath.substring(destinyFile.absolutePath.lastIndexOf(".") + 1))
        // The file is reported both through the scanner connection and through the broadcast
        // below.
        MediaScannerConnection.scanFile(context, arrayOf<String>(destinyFile.absolutePath), arrayOf<String>(mimeType), null)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(destinyFile)
        intent.data = uri
        context.sendBroadcast(intent)
    }
}

/**
 * 保存文件到Download系统目录
 */
fun Message.saveMediaFileToGallery(context: Context) {
    // Item types 3 and 4 are handled the same way. Type 1 saves a sticker, and every other type
    // uses the big-file descriptor.
    when (this.itemType()) {
        1 -> {
            // A msgCrc of 42 gives "hd_42.webp", which is looked up in the chat's peer directory.
            val stickerName = "hd_${this.msgCrc}.webp"
            var file = FileCacheManager.getPeerFile(this.chat!!, stickerName)
            if (file.exists()) {
                val fullPath = file.absolutePath
                copyPrivateToDownload(context, fullPath, stickerName, Environment.DIRECTORY_DOWNLOADS)
            } else {
                toastFailed()
            }
        }
        3 -> {
            val fileName = this.content?.dataFile?.desc?.name!!
            if (!isPlainFileName(fileName)) {
                toastFailed()
                return
            }
            var file = FileCacheManager.getPeerFile(this.chat!!, fileName)
            if (!file.exists()) {
                // The fallback is a file of the same name under the WmApp.languageTag directory.
                file = File(WmApp.languageTag, this.content?.dataFile?.desc?.name!!)
            }
            if (file.exists()) {
                val fullPath = file.absolutePath
                copyPrivateToDownload(context, fullPath, this.content?.dataFile?.desc?.name!!, Environment.DIRECTORY_DOWNLOADS)
            } else {
                toastFailed()
            }
        }
        4 -> {
            val fileName = this.content?.dataFile?.desc?.name!!
            if (!isPlainFileName(fileName)) {
                toastFailed()
                return
            }
            var file = FileCacheManager.getPeerFile(this.chat!!, fileName)
            if (!file.exists()) {
                file = File(WmApp.languageTag, this.content?.dataFile?.desc?.name!!)
            }
            if (file.exists()) {
                val fullPath = file.absolutePath
                copyPrivateToDownload(context, fullPath, this.content?.dataFile?.desc?.name!!, Environment.DIRECTORY_DOWNLOADS)
            } else {
                toastFailed()
            }
        }
        else -> {
            // The big-file descriptor is preferred. When both descriptors are null, nothing
            // happens and no toast is shown.
            val dataFileMlt = this.content?.dataFileMlt ?: this.content?.dataFile
            if (dataFileMlt != null) {
                val fileName = dataFileMlt.desc!!.name!!
                if (!isPlainFileName(fileName)) {
                    toastFailed()
                    return
                }
                var file = FileCacheManager.getPeerFile(this.chat!!, fileName)
                // The fallback name prefers dataFile over dataFileMlt, so it is
                // validated separately.
                if (!file.exists() && isPlainFileName(this.content?.dataFile?.desc?.name ?: fileName)) {
                    file = File(WmApp.languageTag, this.content?.dataFile?.desc?.name ?: fileName)
                }
                if (file.exists()) {
                    // The saved name prefers the dataFile name, matching the fallback lookup
                    // above.
                    copyPrivateToDownload(context, file.absolutePath, this.content?.dataFile?.desc?.name ?: fileName, Environment.DIRECTORY_DOWNLOADS)
                } else {
                    toastFailed()
                }
            }
        }
    }
}

/** Downloaded part of an MLT file against its whole size, e.g. "1.2 MB/4 MB". */
fun mltDownloadRatio(availSize: Long?, totalSize: Long?): String =
    "${FileCacheManager.formatBinarySize(availSize)}/${FileCacheManager.formatBinarySize(totalSize)}"
