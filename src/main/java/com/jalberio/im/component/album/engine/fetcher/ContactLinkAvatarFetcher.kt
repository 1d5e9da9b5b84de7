/*
 * Serves a contact link's avatar to Glide through DataFetcher. loadData rejects an empty link at
 * once, then runs fetchAvatarByLink on the IO dispatcher of WmApp.appScope and reports the outcome
 * through the DataCallback. Empty results fail, and so do default icons when the model is a
 * community. The bytes are decoded at reduced size: if decoding fails or the sampled bitmap is
 * small, the original bytes go to Glide, otherwise the sampled bitmap is re-encoded with
 * compressToWebp.
 */
package com.jalberio.im.component.album.engine.fetcher

import logging.Logger
import android.graphics.BitmapFactory
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.jalberio.im.component.album.engine.model.ContactLinkAvatar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.compressToWebp
import com.jalberio.im.component.utils.extension.fetchAvatarByLink
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isDefaultIcon
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactLinkAvatarFetcher(private val model: ContactLinkAvatar) : DataFetcher<InputStream> {
    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // An empty link fails on the caller's thread, before any coroutine is launched.
        if (model.longLink.isEmpty()) {
            callback.onLoadFailed(Exception("getAvatarByCorvoLink params link is empty"))
            return
        }

        WmApp.appScope.launch(Dispatchers.IO) {
            // Returning here leaves the callback uncalled, so Glide gets neither data nor a
            // failure for this load.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                val bytes = fetchAvatarByLink(model.longLink)
                if (!bytes.hasNonNullBytes()) {
                    callback.onLoadFailed(Exception("getAvatarByCorvoLink returns null"))
                    return@launch
                }

                // Only community avatars reject the default icon; for any other model a default
                // icon is passed on as ordinary data.
                if (model.isCommunity && bytes!!.isDefaultIcon()) {
                    callback.onLoadFailed(Exception("getAvatarByCorvoLink returns default"))
                    return@launch
                }

                val inputStream = ByteArrayInputStream(bytes) // 1. 原始流
                val options = BitmapFactory.Options().apply {
                    inSampleSize = 8 // 关键：下采样 N 倍，原图如果是 4000*4000，解码拿到 500*500，内存直接 RIP
                }

                val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
                // The size check uses the sampled bitmap. With a factor of 8, a 1000x1600 source
                // decodes to 125x200 and its original bytes are sent unchanged, while a 1600x2400
                // source decodes to 200x300 and is re-encoded. A null bitmap means the bytes could
                // not be decoded, and it also falls back to the original bytes.
                if (bitmap == null || bitmap.width < 150 || bitmap.height < 250) {
                    callback.onDataReady(ByteArrayInputStream(bytes))
                    return@launch
                }
                val result = bitmap.compressToWebp()
                callback.onDataReady(ByteArrayInputStream(result))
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
