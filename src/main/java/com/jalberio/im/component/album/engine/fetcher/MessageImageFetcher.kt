/*
 * Serves a message image to Glide by its offload key and keeps a copy of the bytes in a local
 * cache file. loadData rejects an empty key at once, then runs loadMessageImage on the IO
 * dispatcher of WmApp.appScope. The work is skipped if the process is marked as killed. The cache
 * file is written before onDataReady is called, so an error while writing is reported as a load
 * failure and no data is delivered.
 */
package com.jalberio.im.component.album.engine.fetcher

import logging.Logger
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.jalberio.im.component.album.engine.model.MessageImage
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.loadMessageImage
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 按 offload 加载消息图片，并把数据写入本地文件缓存
 */
class MessageImageFetcher(private val model: MessageImage) : DataFetcher<InputStream> {
    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        if (model.offload.isEmpty()) {
            callback.onLoadFailed(Exception("image engine MessageImageFetcher params id is invalid"))
            return
        }

        WmApp.appScope.launch(Dispatchers.IO) {
            // Returning here leaves the callback uncalled.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val bytes = loadMessageImage(model.offload)
                if (!bytes.hasNonNullBytes()) {
                    callback.onLoadFailed(Exception("image engine MessageImageFetcher load data returns null"))
                    return@launch
                }

                with(FileCacheManager) {
                    // getCachedImage receives both the offload key and the GIF flag. writeBytes
                    // replaces any existing content of the returned file.
                    val cacheFile = getCachedImage(model.offload, model.isGif)
                    cacheFile.writeBytes(bytes!!)
                    // The logged size is read back from the file after writing, not taken from the
                    // byte array.
                    Logger.debug("image engine MessageImageFetcher size[${formatBinarySize(getFileAvailableBytes(cacheFile))}] offload[${model.offload}] file cache:[${cacheFile.absolutePath}]")
                }
                callback.onDataReady(ByteArrayInputStream(bytes))
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                callback.onLoadFailed(e)
            }
        }
    }

    /**
     * cleanup and cancel have empty bodies, so a launched coroutine is not stopped when Glide
     * cancels the request.
     */
    override fun cleanup() {
    }

    override fun cancel() {
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource = DataSource.REMOTE
}
