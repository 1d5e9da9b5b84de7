/*
 * Timber tree that sends each non-verbose log line, prefixed with its tag, to an SLF4J logger
 * shared through the companion object.
 */
package com.jalberio.im.component.utils.log

import android.util.Log
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import timber.log.Timber

class FileLoggingTree : Timber.DebugTree() {

    companion object {
        val logger: Logger = LoggerFactory.getLogger(FileLoggingTree::class.java)
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

        if (priority == Log.VERBOSE) return

        val msg = "$tag: $message"

        // Other priorities, such as ASSERT, match no branch and are dropped.
        when(priority) {
            Log.DEBUG -> logger.debug(msg)
            Log.INFO -> logger.info(msg)
            Log.WARN -> logger.warn(msg)
            Log.ERROR -> logger.error(msg)
        }
    }
}
