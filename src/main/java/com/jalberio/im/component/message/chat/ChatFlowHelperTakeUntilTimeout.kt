/*
 * Re-emits upstream values only until a time window that starts at collection runs out.
 */
package com.jalberio.im.component.message.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.takeWhile

private fun <T> Flow<T>.takeUntilTimeout(
    durationMillis: Long
): Flow<T> = flow {
    // Each collection gets its own deadline, and the first value that arrives after it ends the
    // flow.
    val endTime = System.currentTimeMillis() + durationMillis

    this@takeUntilTimeout.takeWhile {
        System.currentTimeMillis() < endTime
    }
        .collect { value -> emit(value) }
}
