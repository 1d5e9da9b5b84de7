/*
 * Turns a callback-based Retrofit Call into a suspending call: enqueue runs the request, and the
 * coroutine resumes with the body or throws.
 */
package com.jalberio.im.component.network

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object HttpUtil {

    suspend fun <T> Call<T>.await(): T {
        return suspendCoroutine { continuation ->
            enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    // Network and conversion failures are rethrown where await was called.
                    continuation.resumeWithException(t)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // A non-2xx response also has a null body, so it resumes with an exception
                    // instead of a value.
                    response.body()?. let{
                        continuation.resume(it)
                    }?:let {
                        continuation.resumeWithException(RuntimeException("response body is null"))
                    }

                }
            })
        }
    }
}
