/*
 * Wraps a native download and offload engine reached through NativeClassHolder.instance, turning
 * Kotlin strings into UTF-8 byte arrays for each call and decoding returned bytes as JSON with
 * Moshi. Most methods first check AppStatusManager.isProcessInvalid() and return a neutral value
 * (null, false or an empty string) without calling native code. Adding a task reads the file
 * descriptor from a message's dataFileMlt and registers it with osnDownloadAdd; the start variant
 * then looks the task up by hash, resumes it through toggleDownloadTask and may post the message
 * CRC on the "event_mlt_message_download_toggle" LiveEventBus channel. Offload status queries
 * yield OffloadedStatusData whose progress is read as -1, 0 to 999 or 1000.
 */
package com.jalberio.im.component.download.model

import Peers.DownloadPathMode
import logging.Logger
import androidx.annotation.WorkerThread
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.data.DownloadsListItemHint
import com.jalberio.im.component.download.data.OffloadedStatusData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.getMessageOffloadKey
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.hasMoreThanTwoBytes
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.isPhotoMessage
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlin.ranges.IntRange
import Peers.AppConstants
import Peers.DownloadPriority
import Peers.DownloadState
import Peers.NativeClassHolder

object DownloadRepository {

    /**
     * Built with no custom adapters and shared by every JSON decode here; the download hint in the
     * add methods is encoded with SettingRepository.moshi instead.
     */
    private val moshi: Moshi = Moshi.Builder()
        .build()

    /**
     * 获取下载列表
     */
    fun fetchAllDownloadList(): List<DownloadsListItemData>? {
        return if (AppStatusManager.isProcessInvalid()) {
            null
        } else {
            val listType =
                Types.newParameterizedType(List::class.java, DownloadsListItemData::class.java)
            val adapter = moshi.adapter<List<DownloadsListItemData>>(listType)
            // DownloadState.ALL requests tasks in every state, not only active ones.
            val bean = NativeClassHolder.instance.osnDownloadPopulate(DownloadState.ALL)
            // Null or empty native output yields null rather than an empty list, so callers must
            // treat null as both "no data" and "unavailable".
            if (bean.hasNonNullBytes()) {
                try {
                    // The raw JSON is logged before parsing; a parse exception makes the whole
                    // function return null.
                    adapter.fromJson(bean.bytesToString().also {
                        Logger.d("download list :$it")
                    })
                } catch (_: Exception) {
                    return null
                }
            } else {
                null
            }
        }
    }

    /**
     * 获取分享列表
     */
    fun fetchAllSharedList(): List<DownloadsListItemData>? {
        return if (AppStatusManager.isProcessInvalid()) {
            null
        } else {
            val listType =
                Types.newParameterizedType(List::class.java, DownloadsListItemData::class.java)
            val adapter = moshi.adapter<List<DownloadsListItemData>>(listType)
            // Same decoding path as the download list, but the source is osnDownloadSouces, the
            // items this device shares.
            val bean = NativeClassHolder.instance.osnDownloadSouces()
            if (bean.hasNonNullBytes()) {
                try {
                    adapter.fromJson(bean.bytesToString().also {
                        Logger.d("shared list :$it")
                    })
                } catch (_: Exception) {
                    return null
                }
            } else {
                null
            }
        }
    }

    /**
     * Registers the task like addDownloadTask, then refetches it by hash, stores the info on
     * message.mltInfo, resumes it if paused and optionally broadcasts. The return value is the
     * osnDownloadAdd result, except that a null lookup returns false even after a successful add.
     */
    fun addDownloadTaskAndStart(
        message: Message?, broadcast: Boolean = true
    ): Boolean {
        if (AppStatusManager.isProcessInvalid()) return false
        // A file that is already available locally needs no download, so no task is created.
        if (message.isMessageFileAvailable()) {
            return false
        }
        if (message == null) return false
        val mltInfo = message.content?.dataFileMlt ?: return false
        val metaDateHash: String = mltInfo.metaData ?: return false
        val name = message.content?.dataFileMlt?.desc?.name ?: return false
        // A missing sender becomes -1, which skips the whole registration block and falls through
        // to return false.
        val sender: Int = message.sender ?: -1
        val device = mltInfo.device ?: return false
        if (sender != -1) {
            if (mltInfo.deleted) {
                return false
            }
            val itemAdapter = SettingRepository.moshi.adapter(
                DownloadsListItemHint::class.java
            )
            // Hint JSON carrying preview and duration is built only when a preview exists;
            // otherwise an empty string is encoded and sent.
            val json: String = if (mltInfo.preview != null) {
                val hint = DownloadsListItemHint()
                hint.preview = mltInfo.preview
                hint.duration = mltInfo.desc?.duration
                itemAdapter.toJson(hint)
            } else {
                ""
            }
            val res = NativeClassHolder.instance.osnDownloadAdd(
                metaDateHash.stringToUtf8Bytes(),
                name.stringToUtf8Bytes(),
                sender,
                device.stringToUtf8Bytes(),
                json.stringToUtf8Bytes(),
            )
            Logger.d("download mlt, add download task result and start:$res")
            // Lookup uses metaDataInfo.hash, a different field from the metaData string passed to
            // osnDownloadAdd; if it is null the resume and lookup are skipped.
            val hash = mltInfo.metaDataInfo?.hash
            if (hash != null) {
                val mltInfoData = fetchDownloadInfoByHash(hash) ?: return false
                message.mltInfo = mltInfoData
                // Only a PAUSED task is resumed, with pause=false and crc 0; any other state is
                // left as the native layer reports it.
                when (mltInfoData.state) {
                    DownloadState.PAUSED -> {
                        //直接开始
                        toggleDownloadTask(hash, false, 0L, broadcast)
                    }
                }
            }
            // With broadcast on and a paused task, two events are posted: crc 0 from
            // toggleDownloadTask and then message.msgCrc here.
            if (broadcast) {
                LiveEventBus
                    .get("event_mlt_message_download_toggle", Long::class.java)
                    .postDelay(message.msgCrc, 0L)
            }
            return res
        }
        return false
    }

    /**
     * Registration only: unlike addDownloadTaskAndStart it does no lookup, resume or broadcast,
     * and returns the osnDownloadAdd result directly.
     */
    fun addDownloadTask(message: Message): Boolean {
        if (AppStatusManager.isProcessInvalid()) return false
        if (message.isMessageFileAvailable()) {
            return false
        }
        val mltInfo = message.content?.dataFileMlt ?: return false
        val metaDateHash: String = mltInfo.metaData ?: return false
        val name = message.content?.dataFileMlt?.desc?.name ?: return false
        val sender: Int = message.sender ?: -1
        val device = mltInfo.device ?: return false
        if (sender != -1) {
            if (mltInfo.deleted) {
                return false
            }

            val itemAdapter = SettingRepository.moshi.adapter(
                DownloadsListItemHint::class.java
            )
            val json: String = if (mltInfo.preview != null) {
                val hint = DownloadsListItemHint()
                hint.preview = mltInfo.preview
                hint.duration = mltInfo.desc?.duration
                itemAdapter.toJson(hint)
            } else {
                ""
            }
            val res = NativeClassHolder.instance.osnDownloadAdd(
                metaDateHash.stringToUtf8Bytes(),
                name.stringToUtf8Bytes(),
                sender,
                device.stringToUtf8Bytes(),
                json.stringToUtf8Bytes(),
            )
            Logger.d("download mlt, add download task result:$res")
            return res
        }
        return false
    }

    /**
     * Null or empty hash returns null before the native call. Unlike the list fetches, fromJson
     * here is not inside a try, so a parse exception reaches the caller.
     */
    fun fetchDownloadInfoByHash(hash: String?): DownloadMltInfo? {
        if (AppStatusManager.isProcessInvalid()) return null
        if (hash.isNullOrEmpty()) return null
        val adapter = moshi.adapter(DownloadMltInfo::class.java)
        // The elapsed time of the native call is logged, since osnDownloadGet runs on the calling
        // thread.
        val start = System.currentTimeMillis()
        Logger.d("anr osnDownloadGet start : $start")
        val bean = NativeClassHolder.instance.osnDownloadGet(hash.stringToUtf8Bytes())
        Logger.d("anr osnDownloadGet end : ${System.currentTimeMillis()-start}")
        if (bean.hasNonNullBytes()) {
            val info = adapter.fromJson(bean.bytesToString())
            Logger.d(
                """
                ----------- MLT ----------
                download mlt
                hash:$hash 
                info :${bean.bytesToString()}")
                ----------- MLT ----------
            """.trimIndent()
            )
            return info
        }
        return null
    }

    /**
     * Returns an empty string when the process is invalid or the hash is empty, but null when
     * native returns nothing, so callers see two different "no path" values.
     */
    fun fetchDownloadFullPath(
        hash: String?, mode: Int = DownloadPathMode.DEFAULT
    ): String? {
        if (AppStatusManager.isProcessInvalid()) return ""
        if (hash.isNullOrEmpty()) return ""
        val bean = NativeClassHolder.instance.osnDownloadFullpath(
            hash.stringToUtf8Bytes(), mode
        )
        return if (bean.hasNonNullBytes()) {
            Logger.d("download list path:[${bean.bytesToString()}], hash:[$hash]")
            bean.bytesToString()
        } else null
    }

    /**
     * Queries upload status of the message's offload key with delay 0; for photo messages the
     * preview's offload key is queried too and its result wins when it failed (-1) or is in
     * progress. Example: main 1000 and preview 500 returns the preview status; main -1 and preview
     * 1000 keeps the main one.
     */
    fun retryUpload(message: Message): OffloadedStatusData? {
        var result = getOffloadUploadedData(
            message.getMessageOffloadKey(), 0
        )
        if (message.isPhotoMessage()) {
            val cacheResult = getOffloadUploadedData(
                message.content?.dataPhoto?.preview?.offloaded ?: "", 0
            )
            if (cacheResult?.progress == -1) {
                result = cacheResult
            } else if (IntRange(0, 999).contains(cacheResult?.progress)) {
                result = cacheResult
            } else if (result?.progress == -1) {
                result = result
            }
        }
        return result
    }

    /**
     * The delay, default -1, is forwarded unchanged to osnOffloadedUploadStatus.
     */
    fun getOffloadUploadedData(
        offloaded: String,
        delay: Int = -1
    ): OffloadedStatusData? {
        if (AppStatusManager.isProcessInvalid()) return null
        if (offloaded.isEmpty()) return null
        val bean = NativeClassHolder.instance
            .osnOffloadedUploadStatus(offloaded.stringToUtf8Bytes(), delay)
        // Output of two bytes or fewer is treated as no status, so null is returned without
        // parsing.
        if (bean.hasMoreThanTwoBytes()) {
            val adapter = moshi.adapter(OffloadedStatusData::class.java)
            return try {
                val info = adapter.fromJson(bean.bytesToString())
                // A value stored under KV_DEBUG_UPLOADING_PROGRESS in defaultKv overrides the
                // parsed progress; -3 is the "not set" default, so only values above it, such as
                // -1 or 500, are applied.
                ExtensionRunner.execute {
                    val type = KvType.DEFAULT
                    val kv = when (type) {
                        KvType.DEFAULT -> defaultKv
                        KvType.OPEN_GRAPH -> openGraphKv
                    }
                    val progress: Int = kv.getInt(
                        "KV_DEBUG_UPLOADING_PROGRESS", -3
                    )
                    Logger.trace("kv cache getKV[KV_DEBUG_UPLOADING_PROGRESS, $progress] type[${type}]")
                    if (progress > -3) {
                        info?.progress = progress
                    }
                }
                info
            } catch (_: Throwable) {
                null
            }
        }
        return null
    }

    /**
     * Same byte-length and parse rules as the upload query, but calls osnOffloadedStatus with a
     * download priority, NORMAL by default.
     */
    fun getOffloadDownloadData(
        offloaded: String,
        priority: Int = DownloadPriority.NORMAL
    ): OffloadedStatusData? {
        if (AppStatusManager.isProcessInvalid()) return null
        if (offloaded.isEmpty()) return null
        val bean = NativeClassHolder.instance
            .osnOffloadedStatus(offloaded.stringToUtf8Bytes(), priority)
        if (bean.hasMoreThanTwoBytes()) {
            val adapter = moshi.adapter(OffloadedStatusData::class.java)
            return try {
                adapter.fromJson(bean.bytesToString())
            } catch (_: Throwable) {
                null
            }
        }
        return null
    }

    /**
     * Complete means progress exactly 1000; for example 999 or a null status gives false. LOW
     * priority is used for this check.
     */
    fun offloadComplete(offload: String): Boolean {
        if (AppStatusManager.isProcessInvalid()) return false
        val data = getOffloadDownloadData(offload, DownloadPriority.LOW)
        return data != null && data.progress == 1000
    }

    /**
     * pause=true pauses and false resumes; the event is posted whenever broadcast is set, even if
     * osnDownloadControl returned false.
     */
    fun toggleDownloadTask(
        hash: String?, pause: Boolean, crc: Long = 0L, broadcast: Boolean = true
    ): Boolean {
        if (hash.isNullOrEmpty()) return false
        if (AppStatusManager.isProcessInvalid()) return false
        val result = NativeClassHolder.instance
            .osnDownloadControl(hash.stringToUtf8Bytes(), pause)
        if (broadcast) {
            LiveEventBus
                .get("event_mlt_message_download_toggle", Long::class.java)
                .postDelay(crc, 0L)
        }
        return result
    }

    /**
     * Removes a shared source entry using AppConstants.SOURCE_FLAG; an empty hash returns false.
     */
    @WorkerThread
    fun removeSharedItem(hash: String): Boolean {
        if (AppStatusManager.isProcessInvalid()) return false
        if (hash.isEmpty()) return false
        return NativeClassHolder.instance
            .osnDownloadRemoveSource(hash.stringToUtf8Bytes(), AppConstants.SOURCE_FLAG)
    }

    /**
     * Unlike removeSharedItem, a null or empty hash returns true, treating nothing to remove as
     * success.
     */
    @WorkerThread
    fun removeDownloadItem(hash: String?): Boolean {
        if (AppStatusManager.isProcessInvalid()) return false
        if (hash.isNullOrEmpty()) return true
        return NativeClassHolder.instance.osnDownloadRemove(hash.stringToUtf8Bytes())
    }

    /**
     * Delegates the transfer decision for the given size, direction and P2P mode to native code;
     * false while the process is invalid.
     */
    fun isTransferAllow(
        size: Int,
        isDownload: Boolean,
        isP2P: Boolean
    ): Boolean {
        if (AppStatusManager.isProcessInvalid()) return false
        return NativeClassHolder.instance
            .osnOffloadedAllowTransfer(size, isDownload, isP2P)
    }

}
