package httpcache

import logging.Logger
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes OkHttp's request and response log lines to the app's log.
 */
class HttpCacheLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Logger.debug(message)
    }
}
