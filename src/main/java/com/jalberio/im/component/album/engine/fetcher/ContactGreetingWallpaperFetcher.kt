/*
 * Supplies Glide with wallpaper image bytes looked up by the model's greeting string. An empty
 * greeting fails immediately on the caller's thread. Otherwise the fetch runs on an IO coroutine
 * in the application scope, and bytes that pass hasNonNullBytes are wrapped in a
 * ByteArrayInputStream for decoding. Unlike the avatar fetchers, it has no default-icon check.
 */
package com.jalberio.im.component.album.engine.fetcher

import logging.Logger
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.jalberio.im.component.album.engine.model.ContactGreetingWallpaper
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.fetchFeedWallpaper
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 联系人壁纸加载 Fetcher
 */
internal class ContactGreetingWallpaperFetcher(private val model: ContactGreetingWallpaper) : DataFetcher<InputStream> {

    /**
     * This is a no-op, so a load already launched keeps running and may still invoke the callback.
     */
    override fun cancel() {}

    override fun cleanup() {}

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    override fun getDataSource(): DataSource = DataSource.REMOTE

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        if (model.greeting.isEmpty()) {
            callback.onLoadFailed(Exception("getFeedWallpaperByGreeting params greeting is empty"))
            return
        }
        WmApp.appScope.launch(Dispatchers.IO) {
            // Returning here leaves the callback uncalled, so Glide receives neither data nor a
            // failure for this request.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val bytes = fetchFeedWallpaper(model.greeting)
                if (bytes.hasNonNullBytes()) {
                    callback.onDataReady(ByteArrayInputStream(bytes))
                } else {
                    callback.onLoadFailed(Exception("getFeedWallpaperByGreeting returns null or default"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                callback.onLoadFailed(e)
            }
        }
    }
}
