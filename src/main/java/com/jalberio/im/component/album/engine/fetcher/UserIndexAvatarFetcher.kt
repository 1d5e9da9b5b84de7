/*
 * Serves the avatar stored at a given index in LoginRepository to Glide. A negative index fails at
 * once on the caller's thread. Otherwise the lookup runs on the IO dispatcher of WmApp.appScope,
 * and its bytes are passed on unchanged, with no decoding or re-encoding.
 */
package com.jalberio.im.component.album.engine.fetcher

import logging.Logger
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.jalberio.im.component.album.engine.model.UserIndexAvatar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.LoginRepository

class UserIndexAvatarFetcher(private val model: UserIndexAvatar) : DataFetcher<InputStream> {
    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // Zero is a valid index; only values below it are rejected.
        if (model.index < 0) {
            callback.onLoadFailed(Exception("getAvatarByIndex params id is invalid"))
            return
        }

        WmApp.appScope.launch(Dispatchers.IO) {
            // If the process is marked as killed, the coroutine ends without calling back, so
            // Glide receives neither data nor a failure.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                val bytes = LoginRepository.getUserAvatar(model.index)
                if (!bytes.hasNonNullBytes()) {
                    callback.onLoadFailed(Exception("getAvatarByIndex returns null"))
                    return@launch
                }

                callback.onDataReady(ByteArrayInputStream(bytes))
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                callback.onLoadFailed(e)
            }
        }
    }

    override fun cleanup() {
    }

    override fun cancel() {
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource = DataSource.REMOTE
}
