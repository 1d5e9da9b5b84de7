/*
 * Gives individual Retrofit calls their own timeouts through an OkHttp interceptor. For each
 * request it reads the Retrofit Invocation tag and looks for a DynamicTimeout annotation on the
 * called interface method. If that timeout is positive, it applies that many seconds to the
 * connect, read and write timeouts of this chain before proceeding.
 */
package com.jalberio.im.component.network.interceptor

import com.jalberio.im.component.network.DynamicTimeout
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation
import timber.log.Timber

class SetTimeoutInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // This is null for requests not built by Retrofit; then method and annotation are null too
        // and the request proceeds unchanged.
        val invocation = request.tag(Invocation::class.java)
        val method = invocation?.method()
        val retrofitTimeout = method?.getAnnotation(DynamicTimeout::class.java)
        Timber.d("retrofit invocation tag:[${invocation}]")
        // A timeout of zero or less falls through to the client's own settings; for example,
        // timeout = 30 sets all three timeouts to 30 seconds.
        return if (retrofitTimeout != null && retrofitTimeout.timeout > 0) {
            Timber.d("retrofit invocation timeout[${retrofitTimeout.timeout}] tag:[${invocation}]")
            chain.withConnectTimeout(retrofitTimeout.timeout, TimeUnit.SECONDS)
                .withReadTimeout(retrofitTimeout.timeout, TimeUnit.SECONDS)
                .withWriteTimeout(retrofitTimeout.timeout, TimeUnit.SECONDS)
                .proceed(request)
        } else {
            chain.proceed(request)
        }
    }
}
