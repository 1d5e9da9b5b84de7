/*
 * Downloads a page with an OkHttp client built from the timeout and reads its Open Graph data with
 * regexes. Only exceptions are retried, up to the retry count; a non-success HTTP status returns
 * at once. Both kinds of failure give data with networkError set. From at most the first 512 KB of
 * the body, parse collects the meta tags and takes the first non-blank value for each field from a
 * priority list of keys. The title falls back to the title element, and the image is resolved
 * against the URL the page actually came from after redirects.
 */
package com.jalberio.im.component.og

import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * Reads a page over HTTP and takes its Open Graph tags; [timeout] in milliseconds, [retry] extra tries.
 */
class OpenGraphFetcher(timeout: Int?, private val base: OpenGraphBase?, retry: Int?) {

    /**
     * A negative or null retry counts as zero; retry 2 allows up to 3 tries.
     */
    private val retries = (retry ?: 0).coerceAtLeast(0)

    /**
     * The connect and read timeouts both use the one value, 10000 ms when it is null. Because
     * redirects are followed, the final URL may differ from the one asked for.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout((timeout ?: DEFAULT_TIMEOUT_MS).toLong(), TimeUnit.MILLISECONDS)
        .readTimeout((timeout ?: DEFAULT_TIMEOUT_MS).toLong(), TimeUnit.MILLISECONDS)
        .followRedirects(true)
        .build()

    /** The page's data; a page that could not be read gives data with networkError set. */
    fun fetch(url: String, agent: String): OpenGraphData? {
        var attempt = 0
        while (true) {
            try {
                val request = Request.Builder().url(url).header("User-Agent", agent).get().build()
                // use closes the response on every return path out of the block.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A status failure returns straight away, without a retry.
                        return OpenGraphData(link = url, networkError = true)
                    }
                    // Only the head matters; a page's first 512 KB hold it.
                    val html = response.body?.source()?.let { source ->
                        source.request(MAX_BYTES)
                        // request buffers up to the limit, or less for a shorter body. Reading
                        // from a clone leaves the source untouched, and minOf cuts a larger buffer
                        // back to 512 KB.
                        source.buffer.clone().readUtf8(minOf(source.buffer.size, MAX_BYTES))
                    } ?: ""
                    // The final URL is used only to resolve the image; link keeps the URL the
                    // caller passed.
                    return parse(response.request.url.toString(), url, html)
                }
            } catch (e: Exception) {
                Logger.d("open graph fetch [$url] failed: ${e.message}")
                // The post-increment counts tries. With retries = 1, the first failure tests 0 >=
                // 1 and loops again, and the second tests 1 >= 1 and returns, so two tries in all.
                if (attempt++ >= retries) return OpenGraphData(link = url, networkError = true)
            }
        }
    }

    private fun parse(finalUrl: String, url: String, html: String): OpenGraphData {
        val metas = META.findAll(html).map { it.value }.toList()
        // Keys are tried in priority order, and every tag is scanned for each key. So og:title
        // wins over twitter:title even when the twitter tag comes first in the page.
        fun meta(vararg keys: String): String? {
            for (key in keys) {
                for (tag in metas) {
                    // Tags with neither a property nor a name attribute are skipped; group 2 holds
                    // the attribute's value.
                    val name = ATTR_KEY.find(tag)?.groupValues?.get(2) ?: continue
                    if (name.equals(key, true)) {
                        // The closing quote must match the opening one, so the content may contain
                        // the other kind of quote.
                        val content = ATTR_CONTENT.find(tag)?.groupValues?.get(2)
                        if (!content.isNullOrBlank()) return unescape(content.trim())
                    }
                }
            }
            return null
        }
        val title = meta("og:title", "twitter:title")
            ?: TITLE.find(html)?.groupValues?.get(1)?.trim()?.let { unescape(it) }
        val image = meta("og:image", "og:image:url", "twitter:image")?.let { resolve(finalUrl, it) }
        return OpenGraphData(
            link = url,
            title = title,
            description = meta("og:description", "description", "twitter:description"),
            image = image,
            siteName = meta("og:site_name")
        )
    }

    /**
     * A value that cannot be parsed as a URI is kept as it is.
     */
    private fun resolve(pageUrl: String, value: String): String = try {
        URI(pageUrl).resolve(value).toString()
    } catch (e: Exception) {
        value
    }

    /**
     * &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    private fun unescape(text: String): String = text
        .replace("&quot;", "\"").replace("&#39;", "'")
        .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    companion object {
        private const val DEFAULT_TIMEOUT_MS = 10_000
        private const val MAX_BYTES = 512L * 1024
        private val META = Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE)
        private val ATTR_KEY = Regex("(property|name)\\s*=\\s*[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)
        private val ATTR_CONTENT = Regex("content\\s*=\\s*([\"'])(.*?)\\1", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        private val TITLE = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    }
}
