package com.jalberio.im.component.voip.usecase

import either.Either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONException

/**
 * Base of the VoIP use cases: [run] takes the input and answers with Either; [invokeAsync] runs it
 * off the calling thread and hands the result on. An exception thrown by [run] comes back as Left.
 */
abstract class UseCase {

    @Throws(JSONException::class)
    abstract fun run(input: Any?): Either<*, *>

    @Suppress("UNCHECKED_CAST")
    fun <L, R> invokeAsync(input: Any?, onResult: (Either<L, R>) -> Unit) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val result = try {
                run(input)
            } catch (e: Exception) {
                Logger.error(e.message ?: "")
                Either.Left(e)
            }
            onResult(result as Either<L, R>)
        }
    }
}
