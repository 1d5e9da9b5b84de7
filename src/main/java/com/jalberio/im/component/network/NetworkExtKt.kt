/*
 * Runs a Retrofit call from a coroutine and routes its result to callbacks, and adds URL encoding
 * helpers and a short code built from a hash. The retrofit builder fills a RetrofitCoroutineDsl
 * from the caller's block, enqueues its api call, and passes the outcome to the DSL's onComplete,
 * onSuccess or onFailed callbacks. Network errors also show a toast and are logged through Timber.
 * A handler on the caller's Job cancels the call and cleans the DSL when the scope ends with an
 * error or cancellation.
 */
package com.jalberio.im.component.network

import com.jalberio.im.component.network.dsl.RetrofitCoroutineDsl
import com.jalberio.im.component.utils.Sha1Util
import com.jalberio.im.component.utils.extension.toast
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.ConnectException
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

fun <ResultType> CoroutineScope.retrofit(dsl: RetrofitCoroutineDsl<ResultType>.() -> Unit) {
    launch(Dispatchers.IO) {
        val retrofitCoroutine = RetrofitCoroutineDsl<ResultType>().also(dsl)
        // If the block sets no api, nothing is sent and no callback fires.
        val api = retrofitCoroutine.api ?: return@launch
        val work = async(Dispatchers.IO) {
            try {
                api.enqueue(object : Callback<ResultType?> {
                    override fun onResponse(
                        call: Call<ResultType?>,
                        response: Response<ResultType?>
                    ) {
                        // onComplete runs before the success or failure branch, but only when an
                        // HTTP response arrives, so onFailure skips it.
                        retrofitCoroutine.onComplete?.invoke()
                        Timber.d("retrofit ext thread[${Thread.currentThread().name}] response $response")
                        if (response.isSuccessful) {
                            retrofitCoroutine.onSuccess?.invoke(response.body() as ResultType)
                        } else {
                            val code = response.code()
                            val message = response.errorBody()?.string()
                            // For a status outside 2xx, this passes the error body text, or an
                            // empty string if there is none, and the HTTP code; a 404 passes its
                            // body and 404.
                            retrofitCoroutine.onFailed?.invoke(message?.toString().orEmpty(), code)
                        }
                    }

                    override fun onFailure(call: Call<ResultType?>, t: Throwable) {
                        val message = "Unknown network error!"
                        toast(message)
                        Timber.e("retrofit ext $t")
                        // -100 marks a transport failure that has no HTTP status.
                        retrofitCoroutine.onFailed?.invoke(message, -100)
                    }
                })
            } catch (e: ConnectException) {
                withContext(Dispatchers.Main) {
                    Timber.e("retrofit ext $e")
                    val message = "Network unavailable!"
                    toast(message)
                    retrofitCoroutine.onFailed?.invoke(message, -100)
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    Timber.e("retrofit ext $e")
                    val message = "Unknown network error!"
                    toast(message)
                    // -1 separates other I/O errors from the -100 used for connect failures.
                    retrofitCoroutine.onFailed?.invoke(message, -1)
                }
            }
        }
        // Cancelling the caller scope also cancels the underlying HTTP call
        this@retrofit.coroutineContext[Job]?.invokeOnCompletion { throwable ->
            if (throwable != null) {
                api.cancel()
                retrofitCoroutine.clean()
            }
        }
        // Keeps the launched coroutine suspended until the async block has finished.
        work.await()
    }
}

@Throws(UnsupportedEncodingException::class)
fun String.encode(): String {
    // Form encoding turns spaces into "+", so "a b&c" becomes "a+b%26c".
    return URLEncoder.encode(this, "UTF-8")
}

fun String.decode(): String {
    // Reverses encode: "+" becomes a space and "%26" becomes "&".
    return URLDecoder.decode(this, "UTF-8")
}

/**
 * Builds an 8-character code from the SHA-1 of "greeting ttl",
 * taking the first four byte pairs in reverse order.
 */
fun generateSD(greeting: String, ttl: Int): String {
    val sha = Sha1Util.SHA1("$greeting $ttl")
    // A hash shorter than 8 characters gives an empty string.
    if (sha.length < 8) {
        return ""
    }
    // A hash starting "a1b2c3d4" gives "d4c3b2a1".
    return "${sha[6]}${sha[7]}${sha[4]}${sha[5]}${sha[2]}${sha[3]}${sha[0]}${sha[1]}"
}
