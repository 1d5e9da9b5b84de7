/*
 * Supplies Glide with a contact avatar's image bytes looked up by numeric id. Negative ids fail
 * immediately on the caller's thread; zero and above are fetched on an IO coroutine in the
 * application scope. Empty results reach Glide as failures, as does the default icon when the
 * model is a community. Anything else is streamed to Glide through a ByteArrayInputStream, and
 * exceptions are logged and forwarded.
 */
package com.jalberio.im.component.album.engine.fetcher

import logging.Logger
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.jalberio.im.component.album.engine.model.ContactIdAvatar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.fetchAvatar
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isDefaultIcon
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 联系人头像加载 Fetcher
 */
internal class ContactIdAvatarFetcher(private val model: ContactIdAvatar) : DataFetcher<InputStream> {

    override fun cancel() {}

    override fun cleanup() {}

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    override fun getDataSource(): DataSource = DataSource.REMOTE

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // Only negative ids are rejected here, so id 0 passes and goes to fetchAvatar.
        if (model.id < 0) {
            callback.onLoadFailed(Exception("getAvatarById params id is invalid"))
            return
        }
        WmApp.appScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val bytes = fetchAvatar(model.id)
                if (bytes.hasNonNullBytes()) {
                    // For a community model a default-icon result is a failure, so Glide treats it
                    // like a missing image. Other models accept it as data.
                    if (model.isCommunity && bytes!!.isDefaultIcon()) {
                        callback.onLoadFailed(Exception("getAvatar returns default"))
                    } else {
                        callback.onDataReady(ByteArrayInputStream(bytes))
                    }
                } else {
                    callback.onLoadFailed(Exception("getAvatar returns null"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                callback.onLoadFailed(e)
            }
        }
    }
}
