/*
 * Supplies Glide with an avatar's image bytes looked up by the model's greeting string. loadData
 * rejects an empty greeting at once on the caller's thread. Otherwise it fetches on an IO
 * coroutine in the application scope and hands the bytes to Glide as a ByteArrayInputStream. For
 * community models, bytes that are the default icon are reported as a failure instead.
 */
package com.jalberio.im.component.album.engine.fetcher

import logging.Logger
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.jalberio.im.component.album.engine.model.ContactGreetingAvatar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.fetchGreetingAvatar
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isDefaultIcon
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 联系人头像加载 Fetcher
 */
internal class ContactGreetingAvatarFetcher(private val model: ContactGreetingAvatar) : DataFetcher<InputStream> {

    override fun cancel() {}

    override fun cleanup() {}

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    /**
     * REMOTE tells Glide the bytes came from outside the device, which Glide's disk cache strategy
     * takes into account when deciding what to store.
     */
    override fun getDataSource(): DataSource = DataSource.REMOTE

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        if (model.greeting.isEmpty()){
            callback.onLoadFailed(Exception("getGreetingAvatarByBase64 params id is invalid"))
            return
        }
        WmApp.appScope.launch(Dispatchers.IO) {
            // If the process is flagged as killed, the coroutine ends without calling either
            // callback method.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val bytes = fetchGreetingAvatar(model.greeting)
                if (bytes.hasNonNullBytes()) {
                    // The !! is reached only after the hasNonNullBytes check. For a community
                    // model a default icon counts as a failure rather than as data.
                    if (model.isCommunity && bytes!!.isDefaultIcon()) {
                        callback.onLoadFailed(Exception("getGreetingAvatarByBase64 returns default"))
                    } else {
                        callback.onDataReady(ByteArrayInputStream(bytes))
                    }
                } else {
                    callback.onLoadFailed(Exception("getGreetingAvatarByBase64 returns null"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                // Any exception from the fetch is logged and passed through to Glide as the load
                // failure.
                callback.onLoadFailed(e)
            }
        }
    }
}
