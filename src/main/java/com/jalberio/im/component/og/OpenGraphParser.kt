/*
 * Fetches Open Graph data for one url at a time and passes each outcome to onResult on the main
 * thread. parseUrl replaces any running ParseLink, and that link's coroutine calls fetchContent.
 * fetchContent checks the optional cache, tries the fetcher once per user agent on the IO
 * dispatcher, and caches a successful result. If no attempt succeeds, a result holding only the
 * link is reported instead. Clearing a link's url lets the same url be parsed again later.
 */
package com.jalberio.im.component.og

import logging.Logger

import com.jalberio.im.component.utils.extension.isNetworkFailure

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OpenGraphParser(
    private var autoFetch: Boolean = false,
    private val cacheEnabled: Boolean = false,
    timeout: Int? = null,
    base: OpenGraphBase? = null,
    retry: Int? = null,
    private val onResult: (result: OpenGraphData) -> Unit
) {

    private val fetcher = OpenGraphFetcher(timeout, base, retry)

    private val cache: OpenGraphRepository = DefaultOpenGraphCache()

    companion object {
        private val USER_AGENTS = arrayOf(
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36"
        )
    }

    private var currentLink: ParseLink? = null

    /**
     * Set the current url for search
     * @param url the url for parsing
     */
    fun parseUrl(url: String) {
        // Finished links have their url cleared to empty, so this mainly stops a second request
        // for a url that is still being fetched.
        if (url == currentLink?.url) return
        currentLink?.cancel()
        currentLink = ParseLink(url)
        currentLink?.start()
    }

    fun cancel() {
        currentLink?.cancel()
        currentLink?.clear()
    }

    private suspend fun fetchContent(
        url: String
    ): OpenGraphData? = withContext(Dispatchers.IO) {
        var tValue = url
        if (!tValue.contains("http", true))
            tValue = "http://$tValue"
        val cacheResult = if (cacheEnabled) cache.fetchTitle(url) else null
        if (cacheResult != null) {
            Logger.d("open graph fetch hit cache result $cacheResult")
            return@withContext cacheResult
        }
        var lastResult: OpenGraphData? = null
        USER_AGENTS.forEach { agent ->
            val content = fetcher.fetch(tValue, agent)
            lastResult = content
            if (!content.isNetworkFailure()) {
                Logger.d("open graph fetch agent[$agent] remote result$content")
                if (content != null && cacheEnabled) {
                    cache.fetchPreview(content, url)
                }
                return@withContext content
            }
        }
        // Every user agent failed: report a result carrying only the url
        launch(Dispatchers.Main) {
            // withContext waits for this child, so this callback runs before fetchContent returns
            // null.
            val resultValue = OpenGraphData(
                link = url
            )
            Logger.d("open graph fetch result null [$resultValue]")
            onResult(resultValue)
            currentLink?.clear()
        }
        // The url-only result is reported above, so no result is returned here.
        return@withContext null
    }

    inner class ParseLink internal constructor(var url: String) :
        CoroutineScope {

        private val job = SupervisorJob()

        override val coroutineContext: CoroutineContext
            get() = Dispatchers.Main + job

        /**
         * Runs on the main dispatcher under this link's job, so cancelling the link stops the
         * fetch, and onResult runs on the main thread.
         */
        fun start() = launch {
            val task = fetchContent(url)
            if (task != null) {
                onResult(task)
                clear()
            }
        }

        fun clear() {
            url = ""
        }
    }

}
