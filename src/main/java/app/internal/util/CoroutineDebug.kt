/*
 * Resolves two coroutine class names by reflection, falling back to the same literal names when
 * loading fails, and offers an unwrap helper that returns its argument as given.
 */
package app.internal.util

import stacktrace.StackTraceCapture

val emptyStackTraceElement = StackTraceCapture().capture()

object CoroutineDebug {
    // class names fall back to fixed strings when the lookup fails
    val baseContinuationName = try {
        Class.forName("kotlin.coroutines.jvm.internal.BaseContinuationImpl").canonicalName
    } catch (e: Throwable) {
        "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
    }
    val stackTraceRecoveryName = try {
        Class.forName("kotlinx.coroutines.internal.StackTraceRecoveryKt").canonicalName
    } catch (e: Throwable) {
        "kotlinx.coroutines.internal.StackTraceRecoveryKt"
    }

    // Callers get the same instance back, so its type and stack trace stay as they were.
    fun <E : Throwable> unwrap(exception: E): E {
        return exception
    }
}
