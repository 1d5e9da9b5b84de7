/*
 * Wraps a suspending service call: runs it off the caller's thread, logs the returned ResponseData
 * and hands it back unchanged.
 */
package com.jalberio.im.component.network

import com.jalberio.im.component.network.data.ResponseData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class BaseNetworkRepo {

    suspend fun <T> request(call: suspend () -> ResponseData<out T>): ResponseData<out T> {
        // Exceptions thrown by call propagate to the caller.
        val data = withContext(Dispatchers.IO) { call() }

        Timber.e("retrofit data from service,$data")
        data.errorCode
        return data
    }

}
