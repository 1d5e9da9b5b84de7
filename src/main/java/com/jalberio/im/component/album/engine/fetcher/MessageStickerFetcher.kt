/*
 * Serves a sticker to Glide by its id. It first tries a native binary lookup, and if that returns
 * nothing it downloads the sticker over HTTP and saves the bytes to StickerCache. Unlike the
 * coroutine-based fetchers, all the work runs synchronously on the thread that calls loadData,
 * including the blocking call.execute(). Every instance shares the one OkHttpClient in the
 * companion object. Any exception, from the native lookup, the network or the cache, becomes
 * onLoadFailed.
 */
package com.jalberio.im.component.album.engine.fetcher

import logging.Logger
import httpcache.HttpCacheLogger
import Peers.NativeClassHolder
import app.sticker.StickerCache
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.jalberio.im.component.album.engine.model.StickerIdImage
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

class MessageStickerFetcher(private val model: StickerIdImage) : DataFetcher<InputStream> {
    companion object {
        /**
         * The client allows HTTP/1.1 only, does not retry failed connections and uses 10-second
         * timeouts. The pool keeps at most 32 idle connections, each with a keep-alive of 20
         * nanoseconds, so idle connections become eligible for eviction almost at once.
         */
        val tickerOkHttpClient: OkHttpClient =
            OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectionPool(
                    ConnectionPool(32, 20, TimeUnit.NANOSECONDS)
                )
                .protocols(listOf(Protocol.HTTP_1_1))
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(HttpLoggingInterceptor(HttpCacheLogger()).apply {
                    // The logging level is chosen once, when the companion object is initialized.
                    // Changing the debug flag later does not change this client.
                    if (ExtensionRunner.isDebug()) {
                        level = HttpLoggingInterceptor.Level.BODY
                    } else {
                        level = HttpLoggingInterceptor.Level.NONE
                    }
                })
                .build()
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        try {
            // 1. 取出 id
            val id = model.id

            // 2. 从内置二进制加载
            val data =
                NativeClassHolder.instance.osnStickerImageLoad(id.stringToUtf8Bytes())
            // A native hit returns at once, without using the network or writing to StickerCache.
            if (data.hasNonNullBytes()) {
                Logger.debug("sticker glide fetcher sticker id[$id] by osnStickerBlob OK")
                callback.onDataReady(ByteArrayInputStream(data))
                return
            }

            // 3. 从网络加载并缓存
            val url = System.getProperty("jalberio.sticker.fetch.url", "https://s.corvo.example/img/") + id
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            val call = tickerOkHttpClient.newCall(request)
            // use closes the response when the block ends, which releases the connection, so the
            // body has to be read inside this block.
            call.execute().use { response ->
            if (response.isSuccessful) {
                val body = response.body
                if (body != null) {
                    Logger.debug("sticker glide fetcher sticker id[$id] by http OK")

                    // bytes() reads the whole body into memory.
                    val bytes = body.bytes()

                    // The sticker is cached before Glide receives it, so an exception from
                    // saveSticker becomes a load failure instead of delivered data.
                    StickerCache.saveSticker(id, bytes)

                    callback.onDataReady(ByteArrayInputStream(bytes))
                } else {
                    callback.onLoadFailed(IOException("Empty body for url=$url"))
                }
            } else {
                // Any status outside 200 to 299 fails, and the message carries the code and the
                // URL.
                callback.onLoadFailed(
                    IOException("HTTP error code=${response.code}, url=$url")
                )
            }
            }
        } catch (e: Exception) {
            callback.onLoadFailed(e)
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
