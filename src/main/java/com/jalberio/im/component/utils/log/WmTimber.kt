/*
 * Singleton that writes each message both to an SLF4J logger and to Timber, and resolves the
 * logger once on first use.
 */
package com.jalberio.im.component.utils.log

import com.jalberio.im.component.utils.extension.debug
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import timber.log.Timber

object WmTimber {

    private var logger: Logger? = null

    private var isInit = false

    fun d(s: String) {
        getLogger()?.debug(s)
        Timber.d(s)
    }

    fun e(s: String) {
        getLogger()?.error(s)
        Timber.e(s)
    }

    fun initLogger() {

        debug {
            logger = FileLoggingTree.logger
        }
        isInit = true
    }

    fun getLogger(): Logger? {

        if (!isInit) {
            initLogger()
        }
        // If the debug block left the logger null, a logger named "admin" is used instead.
        if (logger == null) {
            logger = LoggerFactory.getLogger("admin")
        }
        return logger
    }
}
